// Plain stand-in for the badge view library's QBadgeView (q.rorbin.badgeview), written from its callers in app.home.list.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text badge. The builder methods set it up, bindTarget(View) puts it over the target's top end
 * corner. It stays hidden until setBadgeText(String) gives it a text. Shadows are not drawn.
 */
public class QBadgeView extends TextView implements Badge {
    private final GradientDrawable background = new GradientDrawable();
    private int offsetX;
    private int offsetY;

    public QBadgeView(Context context) {
        super(context);
        background.setCornerRadius(dp(12));
        setBackground(background);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    /** Sets the padding, in dp or pixels. */
    public QBadgeView setBadgePadding(float padding, boolean isDp) {
        int px = (int) (isDp ? dp(padding) : padding);
        setPadding(px, px, px, px);
        return this;
    }

    /** Sets the text size, in sp or pixels. */
    public QBadgeView setBadgeTextSize(float size, boolean isSp) {
        setTextSize(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public QBadgeView setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public QBadgeView setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    /** Would show a shadow; not drawn here. */
    public QBadgeView setShowShadow(boolean showShadow) {
        return this;
    }

    /** Sets how far the badge sits from the target's corner, in dp or pixels. */
    public QBadgeView setGravityOffset(float x, float y, boolean isDp) {
        offsetX = (int) (isDp ? dp(x) : x);
        offsetY = (int) (isDp ? dp(y) : y);
        return this;
    }

    /**
     * Wraps the target in a FrameLayout that takes its place and puts the badge over it.
     */
    public Badge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout holder = new FrameLayout(getContext());
        parent.addView(holder, index, params);
        holder.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        badgeParams.setMargins(0, offsetY, offsetX, 0);
        holder.addView(this, badgeParams);
        return this;
    }

    @Override
    public QBadgeView setBadgeText(String text) {
        setText(text);
        setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setVisibility(View.GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
