package ixbelia.sixpackabs.absworkout.resultpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;

import ixbelia.sixpackabs.absworkout.R;

/**
 * Draws a BMI scale of six colored segments from 15 to 40, with labels, a category name and a
 * ruler marking the value.
 */
public class BMIView extends View {
    private float currentY = 0;
    private Paint unitPaint;
    private Paint xCoordinatePaint;
    private Paint statePaint;
    private Paint rulerPaint;
    private String unitTextColor = "";
    private float unitTextSize;
    private float unitBaseline;
    private float rulerY = 0;

    private final int severelyUnderweightIndex = 0;
    private final int underweightIndex = 1;
    private final int healthyIndex = 2;
    private final int overweightIndex = 3;
    private final int moderateObeseIndex = 4;
    private final int severeObeseIndex = 5;

    private int categoryIndex = 0;

    private int[] segmentColors;
    private String veryUnderweightLabel = "Very severely underweight";
    private String[] categoryLabels = { "Severely underweight", "Underweight", "healthy weight",
            "Overweight", "Moderately obese", "Severely obese" };
    private String veryObeseLabel = "Very severely obese";

    /**
     * Seven thresholds bound six segments; segment i covers thresholds[i] to thresholds[i + 1].
     */
    private final float thresholds[] = { 15, 16, 18.5f, 25, 30, 35, 40 };
    private final String thresholdLabels[] = { "15", "16", "18.5", "25", "30", "35", "40" };
    /**
     * Left and right x of each of the six segments, stored as pairs.
     */
    private float segmentBounds[] = new float[12];
    private float blankWidth;
    private float viewHeight;
    private int viewWidth;
    private float xCoordinateSize;
    private float stateTextSize;

    private float rulerValueTextSize;
    private float rulerWidth;
    private float rulerOffsetHeight;
    private float barHeight;
    private float blankPercent = 0.009f;
    private float bmiValue = 0;
    private String unitLabel = "BMI(kg/m2)";
    private float density;
    private String xCoordinateColor = "";
    private String rulerColor = "";
    private String viewBackgroundColor = "";

    public BMIView(Context context) {
        super(context);
        initResources(context);
    }

    public BMIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    private void initResources(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        unitLabel = context.getString(R.string.rp_bmi_unit);
        veryUnderweightLabel = context.getString(R.string.rp_bmi_very_severely_underweight);
        categoryLabels[0] = context.getString(R.string.rp_bmi_severely_underweight);
        categoryLabels[1] = context.getString(R.string.rp_bmi_underweight);
        categoryLabels[2] = context.getString(R.string.rp_bmi_healthy_weight);
        categoryLabels[3] = context.getString(R.string.rp_bmi_overweight);
        categoryLabels[4] = context.getString(R.string.rp_bmi_moderately_obese);
        categoryLabels[5] = context.getString(R.string.rp_bmi_severely_obese);
        veryObeseLabel = context.getString(R.string.rp_bmi_very_severely_obese);
        segmentColors = BmiColors.getCategoryColors();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // onMeasure sets width, segment layout and height together; onDraw relies on all three.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }

        layoutSegments();
        initPaints();
        // Adds 1 so that truncating the float height never cuts off the last pixel row.
        int measuredHeight = (int) viewHeight + 1;
        setMeasuredDimension(viewWidth, measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor(getViewBackGroundColor()));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

        // Each draw step advances currentY.
        currentY = unitBaseline;
        drawUnit(canvas);
        drawSegments(canvas);
        drawXCoordinates(canvas);
        drawStateText(canvas);
        drawRuler(canvas);
    }

    public float getBlankPercent() {
        return blankPercent;
    }

    public void setBlankPercent(float blankPercent) {
        this.blankPercent = blankPercent;
    }

    private void layoutSegments() {
        // Five gaps separate six segments.
        float fullLengthPercent = getBlankPercent() * 5;

        // Widths follow the BMI span of each range out of 729 parts; 54:81:189:135 matches
        // 1:1.5:3.5:2.5.
        float veryUnderweightPercent = (1 - fullLengthPercent) * (54f / 729f);// 15 - 16
        float underweightPercent = (1 - fullLengthPercent) * (81f / 729f);// 16 - 18.5
        float healthyPercent = (1 - fullLengthPercent) * (189f / 729f);// 18.5 - 25
        float overweightPercent = (1 - fullLengthPercent) * (135f / 729f);// 25 - 30
        float moderateObesePercent = (1 - fullLengthPercent) * (135f / 729f);// 30 - 35
        float severeObesePercent = (1 - fullLengthPercent) * (135f / 729f);// 35 - 40
        float segmentPercents[] = { veryUnderweightPercent, underweightPercent, healthyPercent,
                overweightPercent, moderateObesePercent, severeObesePercent };
        float segmentWidths[] = new float[segmentPercents.length];
        for (int i = 0; i < segmentPercents.length; i++) {
            segmentWidths[i] = segmentPercents[i] * viewWidth;
        }
        // Bar height is a fixed fraction of the width, so the view keeps its aspect ratio.
        barHeight = viewWidth * 0.13176471f;
        blankWidth = viewWidth * getBlankPercent();
        float currentLeftX = 0;
        for (int i = 0; i < segmentWidths.length; i++) {
            segmentBounds[i * 2] = currentLeftX;
            segmentBounds[i * 2 + 1] = currentLeftX + segmentWidths[i];
            // Each segment starts one gap after the previous one ends.
            currentLeftX += segmentWidths[i] + blankWidth;
        }
    }

    private void initPaints() {
        currentY = 0;
        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(Color.parseColor(getUnitTextColor()));
        unitPaint.setTextSize(getUnitTextSize());

        xCoordinatePaint = new Paint();
        xCoordinatePaint.setAntiAlias(true);
        xCoordinatePaint.setColor(Color.parseColor(getxCoordinateColor()));
        xCoordinatePaint.setTypeface(Typeface.DEFAULT_BOLD);
        xCoordinatePaint.setTextSize(getxCoordinateSize());

        statePaint = new Paint();
        statePaint.setAntiAlias(true);
        statePaint.setTextSize(getStateTextSize());

        rulerPaint = new Paint();
        rulerPaint.setAntiAlias(true);
        rulerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        rulerPaint.setColor(Color.parseColor(getRulerColor()));
        rulerPaint.setTextSize(getRulerValueTextSize());

        // If the ruler occupies upper space of the bar, this view will be taller than the above
        // calculations.
        viewHeight = unitPaint.getFontSpacing() - unitPaint.descent();
        // Top of the bar, as measured from a top start of 0.
        float barTop = viewHeight + unitPaint.descent();

        viewHeight += unitPaint.descent() + barHeight;
        viewHeight = viewHeight + xCoordinatePaint.getFontSpacing();
        viewHeight += xCoordinatePaint.descent() + statePaint.getFontSpacing()
                + statePaint.descent();

        // Space the ruler value needs above the bar: the ruler overhang plus one line of ruler
        // text.
        float rulerY = this.getRulerOffsetHeight() + rulerPaint.descent()
                + rulerPaint.getFontSpacing() - rulerPaint.descent();
        // If the value text is taller than the unit line, everything shifts down by the excess,
        // and the view grows by the same amount.
        if (rulerY > barTop) {
            viewHeight = viewHeight + (rulerY - barTop);
            currentY = rulerY - barTop;
        }
        // onDraw starts drawing at this offset.
        unitBaseline = currentY;
    }

    /**
     * Sets the BMI value, rounded to one decimal place.
     * 
     * @param bmiValue The BMI value to show.
     */
    public void setBMIValue(double bmiValue) {
        this.bmiValue = new BigDecimal(bmiValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        // The category follows the rounded value that is shown.
        bmiValue = this.bmiValue;
        // Categories start at 16, so a value below 16, including one below 15, falls in index 0;
        // the text below the bar treats under 15 as its own case.
        if (bmiValue < thresholds[1]) {
            categoryIndex = severelyUnderweightIndex;
        } else if (bmiValue < thresholds[2]) {
            categoryIndex = underweightIndex;
        } else if (bmiValue < thresholds[3]) {
            categoryIndex = healthyIndex;
        } else if (bmiValue < thresholds[4]) {
            categoryIndex = overweightIndex;
        } else if (bmiValue < thresholds[5]) {
            categoryIndex = moderateObeseIndex;
        } else {
            categoryIndex = severeObeseIndex;
        }
        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    /**
     * @return Returns the current BMI value, as set in {@link #setBMIValue(double)} rounded to one
     *         decimal place.
     */
    public float getBMIValue() {
        return bmiValue;
    }

    /**
     * @return The font size for the BMI unit string. If not set explicitly, 16 dp.
     */
    public float getUnitTextSize() {
        // A size of 0 means not set; 0 cannot be kept as a real size.
        if (unitTextSize == 0)
        {
            unitTextSize = 16f * density;
        }
        return unitTextSize;
    }

    /**
     * @param unitTextSize Font size for the BMI unit string.
     */
    public void setUnitTextSize(float unitTextSize) {
        this.unitTextSize = unitTextSize;
    }

    /**
     * @return The text color for the BMI unit string.
     */
    public String getUnitTextColor() {
        if (unitTextColor == null || unitTextColor.equals("")) {
            unitTextColor = "#796145";// Android.graphics.Color.parseColor() can't parse null string.
        }
        return unitTextColor;
    }

    /**
     * @param unitTextColor Formatted color string, e.g. "#FFFFFFFF" for white color.
     */
    public void setUnitTextColor(String unitTextColor) {
        this.unitTextColor = unitTextColor;
    }

    private void drawUnit(Canvas canvas) {
        currentY += unitPaint.getFontSpacing() - unitPaint.descent();
        // The unit label goes on the side away from the likely ruler position: right for the low
        // categories, left for the higher ones.
        if (categoryIndex <= healthyIndex) {
            unitPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(unitLabel, viewWidth, currentY, unitPaint);
        } else {
            unitPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(unitLabel, 0, currentY, unitPaint);
        }
        currentY += unitPaint.descent();
        // Top of the bar, used later by drawRuler.
        rulerY = currentY;
    }

    private void drawSegments(Canvas canvas) {
        for (int i = 0; i < segmentColors.length; i++) {
            Paint segmentPaint = new Paint();
            segmentPaint.setColor(segmentColors[i]);

            canvas.drawRect(segmentBounds[i * 2], currentY, segmentBounds[i * 2 + 1], currentY
                    + barHeight, segmentPaint);
        }
        currentY += barHeight;
    }

    /**
     * @return The font size for BMI x coordinate labels. If not set explicitly, 9 dp.
     */
    public float getxCoordinateSize() {
        if (xCoordinateSize == 0)
        {
            xCoordinateSize = 9f * density;
        }
        return xCoordinateSize;
    }

    /**
     * @param xCoordinateSize Font size for BMI x coordinate labels.
     */
    public void setxCoordinateSize(float xCoordinateSize) {
        this.xCoordinateSize = xCoordinateSize;
    }

    /**
     * @return The text color for BMI x coordinate labels.
     */
    public String getxCoordinateColor() {
        if (xCoordinateColor == null || xCoordinateColor.equals("")) {
            xCoordinateColor = "#3B3B3B";// Android.graphics.Color.parseColor() can't parse null
                                        // string.
        }
        return xCoordinateColor;
    }

    /**
     * @param xCoordinateColor Formatted color string, e.g. "#FFFFFFFF" for white color.
     */
    public void setxCoordinateColor(String xCoordinateColor) {
        this.xCoordinateColor = xCoordinateColor;
    }

    private void drawXCoordinates(Canvas canvas) {
        currentY += xCoordinatePaint.getFontSpacing();
        // Draws the left boundary of each segment; the last boundary, 40, is drawn separately
        // after the loop.
        for (int i = 0; i < segmentColors.length; i++) {
            if (i == 0) {
                xCoordinatePaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(thresholdLabels[i], segmentBounds[i * 2], currentY,
                        xCoordinatePaint);
            } else {
                xCoordinatePaint.setTextAlign(Paint.Align.CENTER);
                // Centered in the gap before the segment.
                canvas.drawText(thresholdLabels[i], segmentBounds[i * 2] - blankWidth / 2, currentY,
                        xCoordinatePaint);
            }
        }

        xCoordinatePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(thresholdLabels[thresholdLabels.length - 1],
                segmentBounds[segmentBounds.length - 1], currentY, xCoordinatePaint);

        currentY += xCoordinatePaint.descent();
    }

    /**
     * @return The font size for the string below the diagram. If not set explicitly, 14 dp.
     */
    public float getStateTextSize() {
        if (stateTextSize == 0)
        {
            stateTextSize = 14f * density;
        }
        return stateTextSize;
    }

    /**
     * @param stateTextSize Font size for the string below the diagram.
     */
    public void setStateTextSize(float stateTextSize) {
        this.stateTextSize = stateTextSize;
    }

    private void drawStateText(Canvas canvas) {
        statePaint.setTextAlign(Paint.Align.CENTER);
        currentY += statePaint.getFontSpacing();

        try {
            // Font loading may fail on devices without this file; the text then keeps the default
            // typeface.
            Typeface roboto = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            statePaint.setTypeface(roboto);
        } catch (Exception e) {
        }

        statePaint.setColor(segmentColors[categoryIndex]);// Same as the range's color.
        // Values outside 15 to 40 get their own label and color instead of the category's.
        if (bmiValue < 15) {
            statePaint.setColor(BmiColors.veryUnderweightColor());
            canvas.drawText(veryUnderweightLabel, viewWidth / 2, currentY, statePaint);
        } else if (bmiValue > 40) {
            statePaint.setColor(BmiColors.veryObeseColor());
            canvas.drawText(veryObeseLabel, viewWidth / 2, currentY, statePaint);
        } else {
            canvas.drawText(categoryLabels[categoryIndex], viewWidth / 2, currentY, statePaint);
        }
    }

    /**
     * @return The color, in format "#FFFFFFFF", for the ruler and the BMI value.
     */
    public String getRulerColor() {
        if (rulerColor == null || rulerColor.equals("")) {
            rulerColor = "#3B3B3B";// Android.graphics.Color.parseColor() can't parse null string.
        }
        return rulerColor;
    }

    /**
     * @param rulerColor Formatted color string, e.g. "#FFFFFFFF" for white color.
     */
    public void setRulerColor(String rulerColor) {
        this.rulerColor = rulerColor;
    }

    /**
     * @return The font size for the BMI value in the ruler. If not set explicitly, 16 dp.
     */
    public float getRulerValueTextSize() {
        if (rulerValueTextSize == 0)
        {
            rulerValueTextSize = 16f * density;
        }
        return rulerValueTextSize;
    }

    /**
     * @param rulerSize Font size for the BMI value in the ruler.
     */
    public void setRulerValueTextSize(float rulerSize) {
        this.rulerValueTextSize = rulerSize;
    }

    /**
     * @return Line width of the ruler. If not set explicitly, 4 dp.
     */
    public float getRulerWidth() {
        if (rulerWidth == 0)
        {
            rulerWidth = 4f * density;
        }
        return rulerWidth;
    }

    /**
     * @param rulerWidth Line width of the ruler.
     */
    public void setRulerWidth(float rulerWidth) {
        this.rulerWidth = rulerWidth;
    }

    /**
     * The ruler consists of a vertical line and two dots. This returns how far it reaches beyond
     * the color bar. If not set explicitly, 2 dp.
     * 
     * @return The distance the ruler extends above and below the color bar.
     */
    public float getRulerOffsetHeight() {
        if (rulerOffsetHeight == 0)
        {
            rulerOffsetHeight = 2f * density;
        }
        return rulerOffsetHeight;
    }

    /**
     * The ruler consists of a vertical line and two dots. This sets how far it reaches beyond
     * the color bar.
     * 
     * @param rulerOffsetHeight The distance the ruler extends above and below the color bar.
     */
    public void setRulerOffsetHeight(float rulerOffsetHeight) {
        this.rulerOffsetHeight = rulerOffsetHeight;
    }

    private void drawRuler(Canvas canvas) {
        float triangleCenterX;
        if (bmiValue < thresholds[0]) {
            triangleCenterX = 0;
        } else if (bmiValue > thresholds[thresholds.length - 1]) {
            triangleCenterX = viewWidth;
        } else {
            // Linear position within the category's segment. With thresholds 18.5 to 25 and a BMI
            // of 21.75, the ruler sits halfway along the segment.
            float thresholdLeft = thresholds[categoryIndex];
            float thresholdRight = thresholds[categoryIndex + 1];
            float segmentLeft = segmentBounds[categoryIndex * 2];
            float segmentRight = segmentBounds[categoryIndex * 2 + 1];

            triangleCenterX = segmentLeft
                    + ((bmiValue - thresholdLeft) / (thresholdRight - thresholdLeft))
                    * (segmentRight - segmentLeft);
        }

        // Vertical bar that reaches rulerOffsetHeight beyond the color bar at both ends, with
        // round dots at both tips.
        canvas.drawRect(triangleCenterX - getRulerWidth() / 2,
                rulerY - getRulerOffsetHeight(),
                triangleCenterX + getRulerWidth() / 2,
                rulerY + barHeight + getRulerOffsetHeight(),
                rulerPaint);
        canvas.drawCircle(triangleCenterX,
                rulerY - getRulerOffsetHeight(),
                getRulerWidth() / 2,
                rulerPaint);
        canvas.drawCircle(triangleCenterX,
                rulerY + barHeight + getRulerOffsetHeight(),
                getRulerWidth() / 2,
                rulerPaint);

        float textWidthHalf = rulerPaint.measureText("" + bmiValue) / 2;
        // Alignment keeps the value text inside the view near either edge.
        if (triangleCenterX - textWidthHalf < 0) {
            rulerPaint.setTextAlign(Paint.Align.LEFT);
        } else if (triangleCenterX + textWidthHalf - viewWidth > 0) {
            rulerPaint.setTextAlign(Paint.Align.RIGHT);
        } else {
            rulerPaint.setTextAlign(Paint.Align.CENTER);
        }

        canvas.drawText("" + bmiValue, triangleCenterX, rulerY - getRulerOffsetHeight()
                - rulerPaint.descent(), rulerPaint);
    }

    /**
     * @return The color, in format "#FFFFFFFF", of the background of the BMI diagram.
     */
    public String getViewBackGroundColor() {
        if (viewBackgroundColor == null || viewBackgroundColor.equals("")) {
            viewBackgroundColor = "#FFFFFF";// Android.graphics.Color.parseColor() can't parse null
                                            // string.
        }
        return viewBackgroundColor;
    }

    /**
     * Sets the background color.
     * 
     * @param backgroundColor Formatted color string, e.g. "#FFFFFFFF" for white color.
     */
    public void setViewBackGroundColor(String backgroundColor) {
        this.viewBackgroundColor = backgroundColor;
    }
}
