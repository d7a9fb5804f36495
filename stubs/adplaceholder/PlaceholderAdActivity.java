package adplaceholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared by the ad-network stand-ins (Google Mobile Ads, Audience Network, MoPub, myTarget), which never
 * touch a network: a load answers on the main thread, an ad is a plain placeholder box with the word "Ad",
 * and a full-screen ad is this screen, showing the placeholder with a close control.
 */
public class PlaceholderAdActivity extends Activity {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Runs when the full-screen ad on show is closed. */
    private static Runnable closed;

    /** Answers a load on the main thread: loaded for a non-empty unit id, no fill for an empty one. */
    public static void load(String unitId, Runnable loaded, Runnable noFill) {
        MAIN.post(TextUtils.isEmpty(unitId) ? noFill : loaded);
    }

    /** A plain placeholder ad: a solid box with the word "Ad". */
    public static View view(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(0xFF546E7A);
        box.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return box;
    }

    /** Puts the placeholder up full screen; onClosed runs when the user closes it. */
    public static void show(Context context, Runnable onClosed) {
        closed = onClosed;
        context.startActivity(new Intent(context, PlaceholderAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(view(this));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && closed != null) {
            Runnable onClosed = closed;
            closed = null;
            onClosed.run();
        }
    }
}
