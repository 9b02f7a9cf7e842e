/*
 * Shows a dialog with the full stats of one TF2 backpack item: icon, name, level, origin, paint,
 * unusual effect, strange counters, attribute descriptions, a suggested price and a Steam market
 * price. The caller constructs it, calls setItem before showing it (onCreate must already have run
 * so the views exist), and may attach a TF2Wiki via setTF2Wiki. setItem fills the static views and
 * walks the item's attributes, routing each one to the strange, recipe, unusual or description
 * handlers, which add child views to three LinearLayouts. Prices arrive through the
 * ItemPriceManager listener registered in onShow and removed in onRemove on cancel or dismiss.
 * Tapping the icon or name opens an options dialog, which shares the wiki object.
 */
package co.fentavan.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.fentavan.ItemDescriptionText;
import co.fentavan.Fentavan;
import co.fentavan.Player;
import co.fentavan.R;
import co.fentavan.RecipeText;
import co.fentavan.SteamPriceOverview;
import co.fentavan.StrangeText;
import co.fentavan.TF2Wiki;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.backpack.BackpackItemAttribute;
import co.fentavan.managers.ItemPriceManager;
import co.fentavan.prices.Price;
import co.fentavan.prices.Prices;
import co.fentavan.schema.ItemAttribute;
import co.fentavan.schema.ItemAttributeClass;
import co.fentavan.schema.ItemEffectType;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;
import co.fentavan.schema.SchemaItemAttribute;
import co.fentavan.schema.StrangeType;
import co.fentavan.schema.UnusualType;
import co.fentavan.tf2.TF2Item;
import co.fentavan.views.CirclePaintView;
import co.fentavan.views.SteamDescriptionsView;
import co.fentavan.views.TF2ItemClassView;
import co.fentavan.views.TF2PriceView;
import co.fentavan.views.TF2UnusualImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Collections;
import java.util.Comparator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own show, cancel and dismiss listener, and also listens to the price manager and the
 * wiki.
 */
public class ItemStatDialog extends Dialog implements TF2Wiki.TF2WikiListener, ItemPriceManager.OnPriceListener, DialogInterface.OnShowListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	private static final String TAG = "ItemStatDialog";

    @InjectView(R.id.icon) ImageView icon;
    @InjectView(R.id.effect_text) TextView effectText;
    @InjectView(R.id.item_description) TextView item_description;
    @InjectView(R.id.icon_area) RelativeLayout mIconArea;
    @InjectView(R.id.item_class_view) TF2ItemClassView mItemClassView;
    @InjectView(R.id.market_price_view) TextView marketPriceView;
    @InjectView(R.id.steam_descriptions) SteamDescriptionsView mSteamDescriptionsView;
    @InjectView(R.id.price_view) TF2PriceView mPriceView;
    @InjectView(R.id.unusual_view) TF2UnusualImageView mUnusualView;
    @InjectView(R.id.paint_view) CirclePaintView mCirclePaintView;

	Activity mActivity;
	/**
	 * Static, so the chosen currency index is shared by every instance of this dialog and survives
	 * between dialogs for the life of the process.
	 */
	private static int defaultCurrency = 0;

    private static final int NOT_STRANGE = -1;
	/**
	 * An unusual effect id of zero means no effect; setUnusualEffect hides the effect views for
	 * it.
	 */
	private static final int NO_EFFECT = 0;
	
	LinearLayout stranges_layout;
	LinearLayout unique_descriptions_layout;
	LinearLayout descriptions_layout;
    private View loadingBar;
    private TextView notTradableText;
    private TextView uncraftableText;
    private TextView suggestedValueText;
    private TextView priceView;
    private TextView unplacedItemText;
	private int itemID;
	Schema schema;

	/**
	 * One StrangeText per counter slot, created lazily in setIfStrange the first time either
	 * attribute of its pair appears, so a count and its type name share one row.
	 */
	StrangeText strange1, strange2, strange3;
	StrangeText strangePart1, strangePart2, strangePart3;
	
	/**
	 * The item being shown; the click handlers, price callbacks and options dialog all read it, so
	 * they only work after setItem.
	 */
	private BackpackItem mItem;
	/**
	 * Set by showWithOptions and consumed once in onAttachedToWindow.
	 */
	private boolean showOptions;
	/**
	 * Built in onCreate, so setItem must run after onCreate or the origin and price views get a
	 * null listener.
	 */
	private View.OnClickListener onClickChangeCurrency;
    private View mText3D;
    private TF2Wiki mTF2Wiki;

    private View.OnClickListener onClickOpenOptions = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openStatOptionsList();
        }
    };
    private View.OnClickListener on3DClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTF2Wiki.open3DView(v.getContext());
        }
    };

    /**
     * The context must be an Activity because it is cast here and later passed to the options
     * dialog; any other context throws ClassCastException. The title feature is requested before
     * any content is set.
     */
    public ItemStatDialog(Context context) {
        super(context, R.style.TF2BorderDialogTheme );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = (Activity) context;
    }

    /**
     * Dims the screen behind the dialog to 40 percent and lets a tap outside cancel it, which goes
     * through onCancel and onRemove.
     */
    private void setWindowOptions() {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		getWindow().setAttributes(lp);

		setCanceledOnTouchOutside(true); 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The content view must be set before inject, because injection looks the ids up in this
        // layout.
        setContentView(R.layout.item_stats);
        ButterKnife.inject(this);

        setWindowOptions();

        // Loaded again in setItem, so the schema used there is current when the item is shown.
        schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);

        bindListeners();

		loadingBar = findViewById(R.id.progress);
		notTradableText = (TextView) findViewById(R.id.not_tradable);
		uncraftableText = (TextView) findViewById(R.id.uncraftable);
        suggestedValueText = (TextView) findViewById(R.id.suggest_value_text);
        unplacedItemText = (TextView) findViewById(R.id.unplaced_text);
        mText3D = findViewById(R.id.text_3d);
        mText3D.setOnClickListener(on3DClickListener);

        // Each tap advances to the next currency and converts the item's price into it; with three
        // currencies the index goes 0, 1, 2, 0. Nothing happens until a price is loaded.
        onClickChangeCurrency = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Price price = mItem.price;
                if (price != null) {
                    defaultCurrency = (defaultCurrency+1) % Price.CURRENCIES.length;
                    Prices prices = Fentavan.itemPriceManager.getPrices();
                    prices.convertPrice(price, defaultCurrency);
                    displayPrice();
                }
            }
        };
        // The suggested value text and the price view share this handler; setItem attaches it to
        // the origin line too.
        suggestedValueText.setOnClickListener(onClickChangeCurrency);
        mPriceView.setOnClickListener(onClickChangeCurrency);

		stranges_layout = (LinearLayout) findViewById(R.id.stranges);
		unique_descriptions_layout = (LinearLayout) findViewById(R.id.unique_descriptions);
		descriptions_layout = (LinearLayout) findViewById(R.id.descriptions);

	}

    private void bindListeners() {
        setOnCancelListener(this);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    /**
     * Picks the icon source in priority order: the Steam detail's icon URL first, then the
     * australium image, and otherwise the schema's large image.
     */
    public void displayIcon(BackpackItem item, SchemaItem sItem) {
        if (item.extraDetail != null) {
            displayIcon(item.extraDetail.getIconURL());
        } else if (item.isAustralium) {
            displayAustraliumIcon(sItem);
        } else {
            displayIcon(sItem);
        }
    }

    /**
     * Builds the image URL from the item's defindex, so defindex 200 requests
     * .../australiums/200.png.
     */
    public void displayAustraliumIcon(final SchemaItem sItem) {
        String icon_url = String.format("https://fentavan.co/images/440/australiums/%d.png", sItem.defindex);

        Fentavan.imageloader.displayImage(icon_url, icon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The icon stays hidden and the progress bar shows until loading ends.
                icon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure it falls back to the schema image, which runs the plain loader with
                // its own listener and resets the progress bar there.
                displayIcon(sItem);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                icon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load hides only the progress bar and leaves the icon hidden.
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    public void displayIcon(SchemaItem sItem) {
        displayIcon(sItem.image_url_large);
    }

    /**
     * Unlike the australium loader, a failure here just hides the progress bar, leaving the icon
     * hidden with no fallback.
     */
    public void displayIcon(String iconURL) {
        Fentavan.imageloader.displayImage(iconURL, icon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                icon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                icon.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the Steam market for price data, but only for items carrying Steam extra detail, whose
     * name is used as the market hash name; other items leave the market view as the layout sets
     * it.
     */
    private void retrieveMarketPrice(BackpackItem item) {
        if (item == null || !item.hasExtras || item.extraDetail == null) {
            return;
        }

        String name_hash = item.extraDetail.getName();
        int currency = 1;

        Fentavan.steamComm.marketPriceOverview(name_hash, "EN", currency, Fentavan.GAME_ID_TF2, new Callback<SteamPriceOverview>() {

            @Override
            public void success(SteamPriceOverview steamPriceOverview, Response response) {
                // The lowest listing price is preferred; the median is used only when no lowest
                // price is given.
                if (steamPriceOverview.success){
                    String availableCount = "";
                    if (steamPriceOverview.volume != null) {
                        // The volume count is appended after the price when present, and is an
                        // empty string otherwise.
                        availableCount = String.format(getContext().getString(R.string.market_available_count), steamPriceOverview.volume);
                    }
                    if (steamPriceOverview.lowest_price != null) {
                        String startingAtHtml = "<font color='#AAAAAA'>" + getContext().getString(R.string.market_starting_at) + "</font>";
                        String priceHtml = "<font color='white'>" + steamPriceOverview.lowest_price + "</font>";

                        marketPriceView.setText(Html.fromHtml(startingAtHtml + " " + priceHtml + " " + availableCount));
                    } else if (steamPriceOverview.median_price != null) {
                        String averagePriceHtml = "<font color='#AAAAAA'>" + getContext().getString(R.string.market_average_at) + "</font>";
                        String priceHtml = "<font color='white'>" + steamPriceOverview.median_price + "</font>";

                        marketPriceView.setText(Html.fromHtml(averagePriceHtml + " " + priceHtml + " " + availableCount));
                    }

                    // If the response succeeds but has neither price, the view is made visible
                    // with whatever text it already had.
                    marketPriceView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the space the market line takes in the
                    // layout.
                    marketPriceView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                marketPriceView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Fills every part of the dialog from one backpack item, so onCreate must have run first.
     * Stored first so the click handlers and price callbacks see the new item.
     */
    public void setItem(BackpackItem item) {
        mItem = item;

        retrieveMarketPrice(item);

        // Steam descriptions replace the schema text, so the plain description view is hidden
        // whenever extra detail exists.
        if (item.extraDetail != null) {
            mSteamDescriptionsView.setDescriptions(item.extraDetail.descriptions);
            item_description.setVisibility(View.GONE);
        } else {
            mSteamDescriptionsView.setDescriptions(null);
        }

		schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
		// The schema must contain the defindex; a null SchemaItem fails at the first use below.
		SchemaItem sItem = schema.getItem(item.defindex);
		itemID = item.defindex;

        icon.setOnClickListener(onClickOpenOptions);
        displayIcon(item, sItem);

        TextView name = (TextView) findViewById(R.id.name);
		name.setText( TF2Item.getName(item) );
		name.setTextColor( TF2Item.getColor(item.quality) );
		name.setTypeface(TF2Item.getTypeface(getContext()));
        name.setOnClickListener(onClickOpenOptions);

		String custom_name = item.getCustomName();
		
		// With a custom name, the main line shows the name in quotes and the real item name moves
		// to the rename line below it in the same colour and font.
		if( custom_name != null && !custom_name.equals("") ) {
			
			TextView rename = (TextView) findViewById(R.id.rename);
			name.setText( '"'+custom_name+'"' );
			rename.setText( TF2Item.getName(item) );
			rename.setTextColor( TF2Item.getColor(item.quality) );
			rename.setTypeface(TF2Item.getTypeface(getContext()));
            rename.setOnClickListener(onClickOpenOptions);
			rename.setVisibility(View.VISIBLE);
			
		}

		// Paint and description are set before the attribute loop so the loop only has to add
		// child views.
		setPaint(item, sItem);
        setItemDescription(item, sItem);
		
		TextView level = (TextView) findViewById(R.id.level);
        String type = sItem.item_type_name;
        // Turns a schema type like TF_Wearable_Hat into readable words: substring(2) gives
        // _Wearable_Hat, removing underscores gives WearableHat, splitting before each capital and
        // joining with spaces gives Wearable Hat.
        if (type != null && type.startsWith("TF_")) {
            type = TextUtils.join(" ", type.substring(2).replace("_","").split("(?=\\p{Upper})"));
        }
		level.setText("Level "+item.level + " " + type);

		// A level of -1 hides the line, so items without a level show nothing here.
		if( item.level == -1 )
			level.setVisibility(View.GONE);
		else
			level.setVisibility(View.VISIBLE);

		TextView origin = (TextView) findViewById(R.id.origin);

        origin.setOnClickListener(onClickChangeCurrency);
		origin.setText("Origin: " + schema.getOriginName(item.origin) );
		
		// An origin of -1 hides the origin line the same way.
		if( item.origin == -1 )
			origin.setVisibility(View.GONE);
		else
			origin.setVisibility(View.VISIBLE);
		
		boolean hasUnusual = false;

        // Each attribute goes to the first handler that claims it: strange counters, then recipe
        // slots, then the unusual particle, and only otherwise the schema description formats.
        for (BackpackItemAttribute attr : item.attributes) {
			boolean isStrange = setIfStrange(attr);
			boolean isStrangeRecipe = setIfRecipe(attr);
			
			if(isStrange || isStrangeRecipe)
				continue;

            // The particle id is stored as a float value and truncated to an int here.
            if (attr.defindex == TF2Item.ATTR_UNUSUAL) { // Effect particle ID
                hasUnusual = true;
                setUnusualEffect( (int) attr.float_value );
                continue;
            }

            ItemAttribute itemAttribute = schema.getAttribute(attr.defindex);
            // Attributes unknown to the schema or without a description format are skipped
            // silently.
            if( itemAttribute != null && itemAttribute.description_format != null ) {

                switch( itemAttribute.description_format ) {
                    case value_is_account_id:
                    {
                        // Shows the persona name of the linked account; tapping it opens that
                        // player's options and closes this dialog.
                        ItemDescriptionText descriptionText = createItemDescription(true);
                        descriptionText.setItem(itemAttribute, attr.account_info.personaname);

                        final Player player = new Player();
                        player.steamid = attr.account_info.steamid;
                        player.personaname = attr.account_info.personaname;
                        descriptionText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PlayerOptionDialog options = new PlayerOptionDialog(getContext(), player);
                                options.show();
                                dismiss();
                            }
                        });
                    } break;
                    case value_is_date:
                    {
                        ItemDescriptionText descriptionText = createItemDescription(true);
                        descriptionText.setItem(itemAttribute, attr.value);
                    } break;
                    case value_is_additive:
                    {
                        // Additive attributes are shown only for the halloween spell class; all
                        // others fall through with no view added.
                        if (itemAttribute.attribute_class == ItemAttributeClass.tf_halloween_spell_page) {
                            ItemDescriptionText descriptionText = createItemDescription(true);
                            descriptionText.setItem(itemAttribute, attr.value);
                        }
                    } break;
                    default: {
                    } break;
                }
            }
		}
		
		// Without a particle attribute, NO_EFFECT hides the effect text and the unusual view.
		if( hasUnusual == false )
            setUnusualEffect(NO_EFFECT);

        // Orders the schema's own attributes so neutral ones come before positive ones and
        // positive before negative. This sorts the shared schema list in place.
        Collections.sort(sItem.attributes, new ItemAttributeEffectSort());

        for (SchemaItemAttribute attr : sItem.attributes) {
            ItemAttribute itemAttribute = schema.getAttribute(attr.name);

            // The crate attribute is left out of the shared description list.
            if (itemAttribute.defindex == TF2Item.ATTR_CRATE) {
                continue;
            }

            // Schema attributes go to the general description layout, while the per-item ones
            // above go to the unique layout.
            ItemDescriptionText descriptionText = createItemDescription(false);
            descriptionText.setItem(itemAttribute, attr.value);
        }

		toggleUncraftableText(item.flag_cannot_craft);
		toggleNotTradableText(item.flag_cannot_trade);
        toggleUnplacedText(item.isUnplaced());

        // The dialog border takes the quality colour, the same colour as the name text.
        setBorderColor(TF2Item.getColor(item.quality));

        // The price view gets whatever price the item already holds; onPriceLoad refreshes it once
        // prices arrive.
        mItemClassView.show(schema.getItem(mItem.defindex), mItem);
        mPriceView.setItemPrice(mItem.price);
	}

    /**
     * A custom description wins over the schema text and is shown in quotes; schema text has its
     * newlines turned into spaces so it reads as one paragraph.
     */
    public void setItemDescription(BackpackItem item, SchemaItem sItem) {
        if( item.getCustomDesc() != null ) {
            item_description.setText('"' + item.getCustomDesc() + '"');

        } else if( sItem.item_description != null && !sItem.item_description.equals("") ) {
            String description = sItem.item_description.replace("\n", " ");
            item_description.setText(description);

        } else {
            item_description.setVisibility(View.GONE);
        }

        // Tapping the description removes the line limit and ellipsis so the full text shows; it
        // does not collapse again.
        item_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_description.setMaxLines(Integer.MAX_VALUE);
                item_description.setEllipsize(null);
            }
        });
    }

    /**
     * Recipe attributes are the ten defindexes 2000 to 2009 inclusive: 2005 becomes a recipe row,
     * 2010 does not.
     */
    public boolean setIfRecipe(BackpackItemAttribute attr) {
		if( (attr.defindex >= 2000) && (attr.defindex <= 2009)) {
            RecipeText recipeText = createRecipeText();
            recipeText.setAttribute(attr);
            return true;
		} else {
			return false;
		}
	}

    public RecipeText createRecipeText() {
        RecipeText recipeText = new RecipeText(getContext());
        // Recipe rows share the general description layout with the schema attributes.
        descriptions_layout.addView(recipeText);
        return recipeText;
    }

	/**
	 * Handles the six counter slots as pairs of attribute ids, 214 and 292, 294 and 293, 494 and
	 * 495, then 379 and 380, 381 and 382, 383 and 384. The row is created by whichever of the pair
	 * comes first, so the order of attributes does not matter. Returns true when it claimed the
	 * attribute.
	 */
	public boolean setIfStrange(BackpackItemAttribute attr) {
		
		if(attr.defindex == 214) { // kill count
			if( strange1 == null ) {
                strange1 = createStrangeText();
            }
            strange1.setCount(attr.getIntValue());
		} else if(attr.defindex == 292) { // kill eater type
			// The type id arrives as a float value and is truncated; an id missing from the schema
			// leaves the row with only its count.
			int strangeTypeID = (int) attr.float_value;
			
			if( strange1 == null ) {
                strange1 = createStrangeText();
            }

            StrangeType strangeType = schema.getStrange(strangeTypeID);
			if (strangeType != null) {
                strange1.setName(strangeType.type_name);
			}

		} else if(attr.defindex == 294) { // kill count
			if( strange2 == null ) {
                strange2 = createStrangeText();
            }
            strange2.setCount(attr.getIntValue());
		} else if(attr.defindex == 293) { // kill eater type
			int strangeTypeID = (int) attr.float_value;
			
			if( strange2 == null ) {
                strange2 = createStrangeText();
            }

            StrangeType strangeType = schema.getStrange(strangeTypeID);
			if (strangeType != null) {
                strange2.setName(strangeType.type_name);
			}
		} else if(attr.defindex == 494) { // kill count
			if( strange3 == null ) {
                strange3 = createStrangeText();
            }
            strange3.setCount(attr.getIntValue());
		} else if(attr.defindex == 495) { // kill eater type
			int strangeTypeID = (int) attr.float_value;
			
			if( strange3 == null ) {
                strange3 = createStrangeText();
            }

            StrangeType strangeType = schema.getStrange(strangeTypeID);
			if (strangeType != null) {
                strange3.setName(strangeType.type_name);
			}
		} else if(attr.defindex == 379) { // kill count
			if( strangePart1 == null ) {
                strangePart1 = createStrangeText();
            }
            strangePart1.setCount(attr.getIntValue());
		} else if(attr.defindex == 380) { // kill eater type
			int strangeTypeID = (int) attr.float_value;
			
			if( strangePart1 == null ) {
                strangePart1 = createStrangeText();
            }

            StrangeType strangeType = schema.getStrange(strangeTypeID);
			if (strangeType != null) {
                strangePart1.setName(strangeType.type_name);
			}
		} else if(attr.defindex == 381) { // kill count
			if( strangePart2 == null ) {
                strangePart2 = createStrangeText();
            }
            strangePart2.setCount(attr.getIntValue());
		} else if(attr.defindex == 382) { // kill eater type
			int strangeTypeID = (int) attr.float_value;
			
			if( strangePart2 == null ) {
                strangePart2 = createStrangeText();
            }

            StrangeType strangeType = schema.getStrange(strangeTypeID);
			if (strangeType != null) {
                strangePart2.setName(strangeType.type_name);
			}
		} else if(attr.defindex == 383) { // kill count
			if( strangePart3 == null ) {
                strangePart3 = createStrangeText();
            }
            strangePart3.setCount( attr.getIntValue() );
		} else if(attr.defindex == 384) { // kill eater type
			int strangeTypeID = (int) attr.float_value;
			
			if( strangePart3 == null ) {
                strangePart3 = createStrangeText();
            }

            StrangeType strangeType = schema.getStrange(strangeTypeID);
			if (strangeType != null) {
                strangePart3.setName(strangeType.type_name);
			}
		} else {
			return false;
		}

		return true;
	}

    /**
     * Rows are added in the order their first attribute appears, and all use the strange colour
     * and centred text.
     */
    public StrangeText createStrangeText() {
        StrangeText strangeText = new StrangeText( getContext() );
        strangeText.setGravity(Gravity.CENTER_HORIZONTAL);
        strangeText.setTextColor(TF2Item.COLOR_STRANGE);
        stranges_layout.addView(strangeText);
        return strangeText;
    }

    /**
     * Unique rows hold details of this specific item, such as accounts, dates and spells; others
     * hold general schema attributes.
     */
    public ItemDescriptionText createItemDescription(boolean isUniqueForItem) {
        ItemDescriptionText itemDescription = new ItemDescriptionText( getContext() );
        itemDescription.setGravity(Gravity.CENTER);

        if (isUniqueForItem) {
            unique_descriptions_layout.addView(itemDescription);
        } else {
            descriptions_layout.addView(itemDescription);
        }

        return itemDescription;
    }

	public void toggleUncraftableText( boolean cannotCraft ) {
		if( cannotCraft == true )
			uncraftableText.setVisibility(View.VISIBLE);
		else
			uncraftableText.setVisibility(View.GONE);
	}
	
	public void toggleNotTradableText( boolean cannotTrade ) {
		if( cannotTrade == true )
			notTradableText.setVisibility(View.VISIBLE);
		else
			notTradableText.setVisibility(View.GONE);
	}

    public void toggleUnplacedText( boolean unplaced ) {
        if( unplaced == true )
            unplacedItemText.setVisibility(View.VISIBLE);
        else
            unplacedItemText.setVisibility(View.GONE);
    }
    
    /**
     * Zero hides the effect views and stops their animation. A non-zero id missing from the schema
     * reports a missing item to the schema manager and changes nothing on screen.
     */
    public void setUnusualEffect(int unusualEffectID) {

        if(unusualEffectID == NO_EFFECT) {
            effectText.setVisibility(View.GONE);
            mUnusualView.setVisibility(View.GONE);
            mUnusualView.clearAnimation();
            return;
        }

        UnusualType unusualType = schema.getUnusual(unusualEffectID);
        if (unusualType == null) {
            Fentavan.schemaManager.onMissingItem();
            return;
        }

        effectText.setVisibility(View.VISIBLE);
        effectText.setTextColor(TF2Item.COLOR_UNUSUAL);
        effectText.setText("Effect: " + unusualType.name);

        // Moves the particle view from -1 to 1 pixels horizontally and -6 to 6 vertically over one
        // second, reversing forever, so it bobs around the icon.
        TranslateAnimation animation = new TranslateAnimation(-1, 1, -6, 6);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(false);

        mUnusualView.startAnimation(animation);
        // The effect image is set after the animation starts.
        mUnusualView.setUnusual(unusualEffectID);

    }

	/**
	 * Hides the suggested value when there is no price or it prints as an empty string.
	 */
	public void displayPrice() {
		Price price = mItem.price;

        if (price == null || price.toString().isEmpty()) {
            suggestedValueText.setVisibility(View.GONE);
            Log.d(TAG, "Price is null or empty");
            return;
        }

        suggestedValueText.setVisibility(View.VISIBLE);
        String value = price.toString();
        String preText = getContext().getString(R.string.item_stats_suggested_value) + " ";
        SpannableString content = new SpannableString(preText + value);
        // Only the price part is underlined, the span running from the end of the label to the end
        // of the text, marking it as the tappable part that changes currency.
        content.setSpan(new UnderlineSpan(), preText.length(), preText.length()+value.length(), 0);
        suggestedValueText.setText(content);
        mPriceView.setItemPrice(price);
	}

	@Override
	public void onPriceLoad() {
		Prices bpPrices = Fentavan.itemPriceManager.getPrices();
		bpPrices.getItemPrices( mItem.defindex );

        // The price is stored on the item so the currency click handler can convert it later.
        Price price = mItem.price = bpPrices.getItemPrice( mItem );
        bpPrices.convertPrice(price, defaultCurrency);

		displayPrice();
	}

    /**
     * Loaded and load share one path, so either callback refreshes the price.
     */
    @Override
    public void onPriceLoaded() {
        onPriceLoad();
    }

    @Override
    public void onPriceFetching() {

    }

    @Override
    public void onPriceFetched() {

    }

    /**
     * Two non-zero paints give a two-colour circle, one gives a single colour and none hides the
     * circle. A second paint alone is ignored because the first is zero.
     */
    public void setPaint(BackpackItem item, SchemaItem sItem) {
		if(item.paint != 0 && item.paint2 != 0)
			setPaintColors(item.paint, item.paint2);
        else if(item.paint != 0)
			setPaintColor(item.paint);
		else
			mCirclePaintView.setVisibility(View.GONE);

        mCirclePaintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches every schema item whose name starts with Paint Can for a tint attribute
                // equal to the item's first paint, and shows that can's name in a toast; no match
                // shows nothing.
                SparseArray<SchemaItem> items = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2)._items;
                outerloop:
                for (int i = 0; i < items.size(); i++) {
                    SchemaItem sItem = items.get(items.keyAt(i));
                    if (sItem.name != null && sItem.name.startsWith("Paint Can")) {
                        for (SchemaItemAttribute attr : sItem.attributes) {
                            if (attr.name.equals("set item tint RGB") && attr.value == mItem.paint) {
                                Toast.makeText(getContext(), sItem.item_name, Toast.LENGTH_LONG).show();
                                // The labelled break stops both loops at the first matching can.
                                break outerloop;
                            }
                        }
                    }
                }
            }
        });
	}
	
	public void setPaintColor(int color) {
		// A single paint fills both halves with the same colour.
		setPaintColors(color, color);
	}
	
	public void setPaintColors(int color1, int color2) {
        // The colours are RGB only, so OR-ing 0xFF000000 forces full alpha; 0x7D6D00 becomes
        // 0xFF7D6D00. Without it the circle would be transparent.
        mCirclePaintView.setPaintColors(color1 | 0xFF000000, color2 | 0xFF000000);
		mCirclePaintView.setVisibility(View.VISIBLE);

        // Shrinks the circle from 125 percent to full size over 1.2 seconds, pivoting at 130
        // percent of its width and -50 percent of its height.
        ScaleAnimation animation = new ScaleAnimation(1.25f, 1f, 1.25f, 1f, Animation.RELATIVE_TO_SELF, 1.3f, Animation.RELATIVE_TO_SELF, -0.5f);
        animation.setDuration(1200);
        mCirclePaintView.startAnimation(animation);
	}

    /**
     * Dismiss and cancel both tear down through onRemove.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        onRemove();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        onRemove();
    }

    /**
     * Stops price callbacks, cancels any running wiki work and drops the icon's drawable and its
     * callback along with the animation, so the dialog no longer holds the image or keeps
     * animating after it closes.
     */
    public void onRemove() {
        Fentavan.itemPriceManager.removeListener(this);

        if (mTF2Wiki != null) {
            mTF2Wiki.cancel();
            mTF2Wiki = null;
        }
        Drawable d = icon.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        icon.setImageDrawable(null);
        icon.setBackgroundDrawable(null);
        mUnusualView.clearAnimation();
    }

    /**
     * The price listener is added on show and removed in onRemove, so prices only update while the
     * dialog is visible.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        Fentavan.itemPriceManager.addListener(this);
    }

    /**
     * The window background must be a GradientDrawable from the dialog theme; the cast throws
     * otherwise. Only the stroke colour changes, using the item border width.
     */
    public void setBorderColor(int color) {
        GradientDrawable bgShape = (GradientDrawable) getWindow().getDecorView().getBackground();
        int strokeSize = getContext().getResources().getDimensionPixelSize(R.dimen.backpack_item_border_size);

        bgShape.setStroke(strokeSize, color);
    }

    /**
     * Orders attributes by effect type: neutral first, then positive, then negative. A negative
     * return puts lhs first, so positive against negative gives -1.
     */
    public static class ItemAttributeEffectSort implements Comparator<SchemaItemAttribute> {
        @Override
        public int compare(SchemaItemAttribute lhs, SchemaItemAttribute rhs) {
            int result = -1;
            // Each comparison looks both attributes up in the schema by name, so every attribute
            // name must be known to it.
            Schema schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
            ItemAttribute leftItemAttribute = schema.getAttribute(lhs.name);
            ItemAttribute rightItemAttribute = schema.getAttribute(rhs.name);
            ItemEffectType leftEffect = leftItemAttribute.effect_type;
            ItemEffectType rightEffect = rightItemAttribute.effect_type;

            if (leftEffect == ItemEffectType.positive) {
                if (rightEffect == ItemEffectType.negative) {
                    result = -1;
                } else if (rightEffect == ItemEffectType.positive) {
                    result = 0;
                } else {
                    result = 1;
                }
            } else if (leftEffect == ItemEffectType.negative) {
                if (rightEffect == ItemEffectType.negative) {
                    result = 0;
                } else if (rightEffect == ItemEffectType.positive) {
                    result = 1;
                } else {
                    result = 1;
                }
            } else if (leftEffect == ItemEffectType.neutral){
                if (rightEffect == ItemEffectType.neutral) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                result = 0;
            }

            return result;
        }
    }

    /**
     * The flag makes onAttachedToWindow open the options list as soon as the dialog is attached.
     */
    public void showWithOptions() {
        this.showOptions = true;
        show();
    }

    @Override
    public void onAttachedToWindow() {
        // The flag is cleared after use so a later reattach does not open the options again.
        if (showOptions) {
            openStatOptionsList();
            showOptions = false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the options list instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openStatOptionsList();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The dialog registers as a listener so it learns when the wiki page is parsed or the work is
     * cancelled.
     */
    public void setTF2Wiki(TF2Wiki wiki) {
        mTF2Wiki = wiki;
        wiki.addListener(this);
    }

    @Override
    public void onParse(TF2Wiki wiki) {
        // The 3D link is shown only when the parsed page has a 3D element; otherwise it stays as
        // the layout leaves it.
        if (wiki.get3DElementHTML() != null) {
            on3DElementAvailable(wiki);
        }
    }

    @Override
    public void onWikiCancelled() {
        // After cancellation the wiki is dropped, so neither onRemove nor the options dialog will
        // use it.
        mTF2Wiki = null;
    }

    private void on3DElementAvailable(TF2Wiki wiki) {
        mText3D.setVisibility(View.VISIBLE);
    }

    public void openStatOptionsList() {
        // The options dialog needs the Activity and the current item, and gets the wiki only if
        // one is still set.
        ItemStatListOptionDialog statOptions = new ItemStatListOptionDialog(mActivity, mItem);
        if (mTF2Wiki != null) {
            statOptions.setTF2Wiki(mTF2Wiki);
        }
        statOptions.show();
    }
}
