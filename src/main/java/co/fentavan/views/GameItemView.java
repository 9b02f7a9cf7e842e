/*
 * Shows one item as a square tile: an image filling the tile, a quality-specific background and a
 * small left-aligned text view. The two layout params and the click listener live in static
 * fields, created by the first instance built and shared by every later one. setItem looks up the
 * image URL in the static map by the item's defindex and applies the background for its quality,
 * and getItem returns the last item set.
 */
package co.fentavan.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fentavan.GameItem;
import co.fentavan.R;
import co.fentavan.image.SmartImageView;

public class GameItemView extends RelativeLayout {
    /**
     * Static and shared by all instances, keyed by defindex; setItem casts each value to String.
     */
    public static SparseArray<Object> map = null;
    private static OnClickListener listener;
    /**
     * Created on first construction and reused, so a change to these params affects every tile.
     */
    private static LayoutParams lp_icon;
    private static LayoutParams lp_text;
    private SmartImageView ib;
    private GameItem gameitem;
    private TextView levelText;

    public GameItemView(Context context) {
        this(context, null);
    }

    public void generateURLMap() {
        if (map == null) {
        }
    }

    /**
     * The item argument is not stored here; setItem has to be called to bind an item and its
     * image.
     */
    public GameItemView(Context context, GameItem item) {
        super(context);
        setPadding(5, 5, 5, 5);

        ib = new SmartImageView(context);

        if (lp_icon == null) {
            lp_icon = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp_icon.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        if (lp_text == null) {
            lp_text = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp_text.setMargins(0, 0, 0, 0);
            lp_text.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        ib.setId(1);
        generateURLMap();

        // One listener serves every tile because it reads the item from the clicked view rather
        // than holding per-view state.
        if (listener == null) {
            listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GameItemView) v).getItem();
                }
            };
        }
        setOnClickListener(listener);

        addView(ib, lp_icon);
        levelText = new TextView(getContext());
        levelText.setGravity(Gravity.LEFT);
        levelText.setTextSize(12);
        addView(levelText, lp_text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces the height to match the width, e.g. a 120x90 tile becomes 120x120. After the
        // relayout w equals h, so the check stops it from repeating.
        if (getLayoutParams() != null && w != h) {
            getLayoutParams().height = w;
            setLayoutParams(getLayoutParams());
        }
    }

    public void setQuality(int quality) {
        switch (quality) {
            // QUALITY_NORMAL and QUALITY_UNIQUE share the normal background, as does any unlisted
            // value through default.
            case GameItem.QUALITY_NORMAL:
            case GameItem.QUALITY_UNIQUE:
                setBackgroundResource(R.drawable.normal_item);
                break;
            case GameItem.QUALITY_VINTAGE:
                setBackgroundResource(R.drawable.vintage_item);
                break;
            case GameItem.QUALITY_UNUSUAL:
                setBackgroundResource(R.drawable.unusual_item);
                break;
            case GameItem.QUALITY_STRANGE:
                setBackgroundResource(R.drawable.strange_item);
                break;
            default:
                setBackgroundResource(R.drawable.normal_item);
        }
    }

    public void setItem(GameItem item) {
        gameitem = item;
        // map must be non-null before this call; a defindex with no entry passes a null URL to the
        // image view.
        ib.setImageUrl((String) map.get(item.getInt("defindex")));
        setQuality(item.getInt("quality"));
    }

    public GameItem getItem() {
        return gameitem;
    }
}
