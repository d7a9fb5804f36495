package ixbelia.sixpackabs.absworkout.model;

/**
 * One row of a settings list: its type (0 text, 2 switch, 5 subtitle, 6 cloud card), title, icon,
 * detail text and checked state, as SettingAdapter and SimpleSettingAdapter show them.
 */
public class SettingItem {
    private int id;
    private int type;
    private int titleRes;
    private String title;
    private int iconRes;
    /**
     * Never null: both adapters compare it with "".
     */
    private String detail = "";
    private boolean checked;
    private boolean showDivider = true;
    private String syncId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * The row's value is what the adapters show as its detail.
     */
    public void setValue(String value) {
        setDetail(value);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Id of the linked cloud account for a type 6 row; empty when none is linked.
     */
    public String getSyncId() {
        return syncId;
    }
}
