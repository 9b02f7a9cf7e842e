/*
 * Builds display names, colors and parsed fields for TF2 backpack items from the backpack
 * attributes and the shared TF2 schema held by Fentavan.schemaManager. parse runs parseItemAttr
 * and then parseSchemaItemAttr, which write paint colors, crate and craft numbers, the Australium
 * flag, a composed name and isNotProper onto the BackpackItem. getName later reads those fields to
 * assemble the final name, so parse should come first. Quality codes index both the color switch
 * in getColor and the qualities name table, and the typeface and background settings are static
 * and shared by all callers.
 */
package co.fentavan.tf2;

import android.content.Context;
import android.graphics.Typeface;

import co.fentavan.Fentavan;
import co.fentavan.backpack.BackpackItem;
import co.fentavan.backpack.BackpackItemAttribute;
import co.fentavan.schema.Schema;
import co.fentavan.schema.SchemaItem;
import co.fentavan.schema.SchemaItemAttribute;

import java.util.ArrayList;

public class TF2Item {
	
	//Color Definitions
	public static final int COLOR_POSITIVE = 0xFF99CCFF; 
	public static final int COLOR_NEUTRAL = 0xFFEBE2CA; 
	public static final int COLOR_NEGATIVE = 0xFFFF4040; 	
	
	public static final int COLOR_COMMUNITY = 0xFF70B04A;
	public static final int COLOR_GENUINE = 0xFF4D7455;
	public static final int COLOR_VINTAGE = 0xFF6699CC;
	public static final int COLOR_UNUSUAL = 0xFFCC99CC;
	public static final int COLOR_UNIQUE = 0xFFFFFF66;
	public static final int COLOR_HAUNTED = 0xFF38F3AB;
	public static final int COLOR_STRANGE = 0xFFFF9966;
	public static final int COLOR_DEVELOPER = 0xFFA50F79; //Valve
	public static final int COLOR_SELFMADE = 0xFF70B04A;
	public static final int COLOR_COLLECTORS = 0xFF830000;
	public static final int COLOR_NORMAL = 0xFFB2B2B2;
	
	public static final int QUALITY_NORMAL = 0; //Normal
	public static final int QUALITY_GENUINE = 1; //Genuine
	public static final int QUALITY_UNUSED1 = 2; //Currently unused
	public static final int QUALITY_VINTAGE = 3; //Vintage
	public static final int QUALITY_UNUSUED2 = 4; //Currently Unused
	public static final int QUALITY_UNUSUAL = 5; //Unusual
	public static final int QUALITY_UNIQUE = 6; //Unique
	public static final int QUALITY_COMMUNITY = 7; //Community
	public static final int QUALITY_DEVELOPER = 8; //VALVe
	public static final int QUALITY_SELFMADE = 9; //Self-Made
	public static final int QUALITY_UNUSED3 = 10; //Currently unused
	public static final int QUALITY_STRANGE = 11; //Strange
	public static final int QUALITY_UNUSED4 = 12; //Currently unused
	public static final int QUALITY_HAUNTED = 13; //Haunted
	public static final int QUALITY_COLLECTORS = 14; //Collector's
	
	/**
	 * Indexed by quality code, so its order must match the QUALITY_ constants; codes 2, 4 and 6
	 * map to an empty string, so Unique gets no name, and getQualityName returns an empty string
	 * outside 0 to 14.
	 */
	public static final String[] qualities = {"Normal", "Genuine", "", "Vintage", "", "Unusual", "", "Community", "Valve", "Self-Made", "Customized", "Strange", "Completed", "Haunted", "Collector's"};	
	
	//Items
	public static final int KEY = 5021;
	
	public static final int SCRAP = 5000;
	public static final int RECLAIMED = 5001;
	public static final int REFINED = 5002;
	
	public static final int ATTR_CRATE = 187; 
	public static final int ATTR_UNUSUAL = 134;
	public static final int ATTR_CRAFTED_INDEX = 229;
	public static final int ATTR_CRAFTED_BY = 228; //Currently unused
	public static final int ATTR_CUSTOM_NAME = 500;
	public static final int ATTR_CUSTOM_DESC = 501;
	public static final int ATTR_PAINTED = 142;
	public static final int ATTR_TEAM_PAINTED = 261; //Second paint color
	public static final int ATTR_AUSTRALIUM = 2027;
	
	public static final int ATTR_KILLSTREAK = 2025; // 1 = Killstreak | 2 = Specialized Killstreak | 3 = Professional Killstreak
	public static final int ATTR_STRANGIFIER = 6522; // [2] Craft Parts | [3] Striftifier + Craft Item
	public static final int ATTR_TOOL_TARGET = 2012; // defindex of the output
	
	/**
	 * Recipe attributes occupy the inclusive span from ATTR_RECIPE_1 to ATTR_RECIPE_10, which
	 * parseItemAttr checks as a range.
	 */
	public static final int ATTR_RECIPE_1 = 2000;
	public static final int ATTR_RECIPE_10 = 2009;
	
	//Strange Parts
	public static final int STRANGE_TYPE1 = 292;
	public static final int STRANGE_TYPE2 = 293;
	public static final int STRANGE_TYPE3 = 495;
	public static final int STRANGE_PART_TYPE1 = 380;
	public static final int STRANGE_PART_TYPE2 = 382;
	public static final int STRANGE_PART_TYPE3 = 384;
	public static final int STRANGE_PART_COUNT1 = 379;
	public static final int STRANGE_PART_COUNT2 = 381;
	public static final int STRANGE_PART_COUNT3 = 383;	
	public static final int STRANGE_COUNT1 = 214;
	public static final int STRANGE_COUNT2 = 294;
	public static final int STRANGE_COUNT3 = 494;
	
	private static Typeface fontTypeface;
	
	public static boolean hasBackground = false;
	/**
	 * Expected to be 0 to 255; getBackgroundColor uses it as the alpha of the background color.
	 */
	public static int bgBrightness;
		
	/**
	 * Maps a quality code to an opaque ARGB color; codes without a case (2, 4, 10, 12 or out of
	 * range) fall to the default and get the Unique color.
	 */
	public static int getColor(int quality){
		//TODO Add some brightness adjustment down here?
		int color = COLOR_COMMUNITY;
		
		switch(quality){
		case QUALITY_NORMAL:
			color = COLOR_NORMAL;
			break;
		case QUALITY_GENUINE:
			color = COLOR_GENUINE;
			break;					
		case QUALITY_VINTAGE:
			color = COLOR_VINTAGE;
			break;
		case QUALITY_UNUSUAL:
			color = COLOR_UNUSUAL;
			break;
		case QUALITY_UNIQUE:
			color = COLOR_UNIQUE;
			break;
		case QUALITY_COMMUNITY:
			color = COLOR_COMMUNITY;
			break;
		case QUALITY_DEVELOPER:
			color = COLOR_DEVELOPER;
			break;
		case QUALITY_SELFMADE:
			color = COLOR_SELFMADE;
			break;
		case QUALITY_STRANGE:
			color = COLOR_STRANGE;
			break;
		case QUALITY_HAUNTED:
			color = COLOR_HAUNTED;
			break;
		case QUALITY_COLLECTORS:
			color = COLOR_COLLECTORS;
			break;
		default:
			color = COLOR_UNIQUE;
		}
		return color;
	}	
	
	public static int getBackgroundColor(int quality){
		int color = getColor(quality);
		// Every quality color has alpha 0xFF, so subtracting (0xFF - bgBrightness) << 24 replaces
		// the alpha with bgBrightness and leaves RGB untouched; for bgBrightness 0x80, Normal
		// 0xFFB2B2B2 minus 0x7F000000 gives 0x80B2B2B2.
		color = color - (((0xFF - bgBrightness) << 24));
		return color;
	} 
	
	public static Typeface getTypeface(Context context){
		// Loaded from assets on the first call and cached in a static field; later calls return
		// the same instance and do not use the given context.
		if(fontTypeface == null){
			fontTypeface = Typeface.createFromAsset( context.getAssets(), "fonts/tf2build.ttf" ); 
		}
		return fontTypeface;
	}
		
	/**
	 * Returns the crate series from the first ATTR_CRATE attribute, truncating its float value, or
	 * 0 when the item has none.
	 */
	public static int getCrateNumber(BackpackItem item){
		ArrayList<BackpackItemAttribute> attributes = item.attributes;
		
		for(BackpackItemAttribute attr: attributes){
			if(ATTR_CRATE == attr.defindex){
				return (int) attr.float_value;
			}
		}
				
		return 0;
	}
	
	/**
	 * Same scan as getCrateNumber but for ATTR_UNUSUAL; 0 means no such attribute was found.
	 */
	public static int getUnusualInt(BackpackItem item){
		ArrayList<BackpackItemAttribute> attributes = item.attributes;
		
		for(BackpackItemAttribute attr: attributes){
			if(ATTR_UNUSUAL == attr.defindex){
				return (int) attr.float_value;
			}
		}
				
		return 0;
	}
	
	/**
	 * Prefers the unusual value and falls back to the crate number only when it is 0, so an item
	 * with both reports the unusual value; 0 means neither.
	 */
	public static int getSpecialIndexes(BackpackItem item){
		int extra = getUnusualInt(item);
		if(extra == 0){
			extra = getCrateNumber(item);
		}
		
		return extra;
 	}
	
	public static String getQualityName(BackpackItem item){
		return getQualityName(item.quality);
	}
	
	public static String getQualityName(int quality){
		if(quality >= 0 && quality < qualities.length){
			return qualities[quality];
		}else{
			return "";
		}
		
	}

	//TODO This is very event driven and hard to follow, needs refactoring???
	public static String getName(BackpackItem item){		
		String name = "";
		
		// A non-null extraDetail supplies the whole name and skips every schema-based step below.
		if(item.extraDetail != null){
			name = item.extraDetail.getName();
			return  name;
		}else{
		
			Schema schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
			SchemaItem sItem = schema.getItem(item.defindex);
			// A defindex missing from the schema is reported to the schema manager and shown as a
			// placeholder name.
			if(sItem == null){
				Fentavan.schemaManager.onMissingItem();				
				name = "Unknown item";
			}else{		
				//TODO Should we do this here? (group unusual & strange)
				if(item.name != null){
					// A name composed by parseItemAttr from killstreak, tool target or recipe
					// attributes replaces the plain schema name.
					name = item.name;
				}else{
					name = sItem.item_name;		
				}
				
				// Australium, a non-Unique quality and killstreak parsing each set isNotProper,
				// which suppresses the "The" article below, so these prefixes must run before that
				// check.
				if(item.isAustralium){
					item.isNotProper = true;
					name = "Australium " + name;
				}
								
				// Unique is the default quality and gets no prefix.
				if(item.quality != QUALITY_UNIQUE){
					item.isNotProper = true;
					name = getQualityName(item) + " " + name;
				}			
		
				// For a Vintage item whose schema entry is proper_name, the quality step gives
				// "Vintage Foo" and sets isNotProper, so no article is added; a plain Unique one
				// becomes "The Foo".
				if(sItem.proper_name && !item.isNotProper){
					name = "The " + name;
				}
				
				// The crate number wins over the craft number; a crate whose name starts with
				// "Supply Crate" is renamed first, so series 40 gives "Mann Co. Supply Crate #40".
				if(item.crateNumber != 0){
					if(name.startsWith("Supply Crate")){
						name = "Mann Co. Supply Crate";
					}
					name = name + " #" + item.crateNumber;
				}else if(item.craftNumber != 0){
					name = name + " #" + item.craftNumber;
				}
					
				// Runs last, so for metal and keys it discards every prefix and number added
				// above.
				name = fixMisnamedItems(item, name);
				// Collapses double spaces left by empty parts, such as "Professional Killstreak
				// Foo" when no tool target was found, into single spaces.
				name = name.replaceAll("\\s+", " ");
				
				return name;
			}
		}
		
		return name;		
	}
	
	/**
	 * Replaces the whole name for scrap, reclaimed and refined metal and keys; any other defindex
	 * returns the name unchanged.
	 */
	public static String fixMisnamedItems(BackpackItem item, String name){
		switch(item.defindex){
		case SCRAP:
			name = "Scrap Metal";
			break;
		case RECLAIMED:
			name = "Reclaimed Metal";
			break;
		case REFINED:
			name = "Refined Metal";
			break;
		case KEY:
			name = "Mann Co. Supply Crate Key";
			break;
		}
		
		return name;
	}
	
	/**
	 * Joins the quality name and schema item name without the article, number or whitespace
	 * handling of the BackpackItem overload.
	 */
	public static String getName(int defindex, int quality){
		Schema schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
		SchemaItem sItem = schema.getItem(defindex);	
		
		return getQualityName(quality) + " " + sItem.item_name;			
	}
	
	/**
	 * Order matters: schema tint attributes are applied after the backpack attributes, so they
	 * overwrite any paint set from the backpack.
	 */
	public static void parse(BackpackItem item){
		parseItemAttr(item);
		parseSchemaItemAttr(item);
	}
	
	public static void parseItemAttr(BackpackItem item){
		ArrayList<BackpackItemAttribute> attrArr = item.attributes;
		if(attrArr != null){
			Schema schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
			// The three name parts are gathered across the whole loop and joined only after it, so
			// attribute order does not affect them.
			String killstreakPrefix = "";
			String toolTargetName = "";
			String itemName = "";
			
			for(int i = 0; i < attrArr.size(); i++){
				BackpackItemAttribute attr = attrArr.get(i);
				switch(attr.defindex){
				case ATTR_PAINTED:
					item.paint = (int) attr.float_value;
					if(item.paint == 1){ //Special value: paint with two team colors
						item.paint = 0xB8383B;
						item.paint2 = 0x5885A2;
					}
					break;
				case ATTR_TEAM_PAINTED:
					item.paint2 = (int) (attr.float_value);
					break;
				case ATTR_CRATE:
					// Stored as a short, so the float crate value is truncated and narrowed.
					item.crateNumber = (short) attr.float_value;
					break;
				case ATTR_CRAFTED_INDEX:
					item.craftNumber = attr.getIntValue();
					break;
				case ATTR_AUSTRALIUM: 
					item.isAustralium = true;
					break;
				default:
					break;												
				}
				
				try{
					// Only output entries of recipe attributes rename the item, from the output
					// item names followed by this item's own schema name.
					if(attr.defindex >= ATTR_RECIPE_1 && attr.defindex <= ATTR_RECIPE_10){
						if(attr.is_output){
							int output_defindex = attr.itemdef;
							int output_item_defindex = attr.getIntValue();
							int defindex = item.defindex;
							// A strangifier output gets three names: the target item, the output
							// item, then this item.
							if(attr.itemdef == ATTR_STRANGIFIER){
								item.name = schema.getItem(output_item_defindex).item_name + " " +
										schema.getItem(output_defindex).item_name + " " +
										schema.getItem(defindex).item_name;
							}else{
								item.name = schema.getItem(output_defindex).item_name + " " +
										schema.getItem(defindex).item_name;								
							}
					
						}
					}else if(attr.defindex == ATTR_KILLSTREAK){
						// Values 2 and 3 pick the tier word; any other value, including 1, gives
						// plain Killstreak.
						if(attr.float_value == 2){
							killstreakPrefix = "Specialized ";
						}else if(attr.float_value == 3){
							killstreakPrefix = "Professional ";
						}	else{
							killstreakPrefix = "";
						}
						
						item.isNotProper = true;
						killstreakPrefix += "Killstreak";
						// The killstreak name ends with this item's own schema name, which is why
						// getName uses item.name instead of the schema name.
						itemName = schema.getItem(item.defindex).item_name;
					}else if(attr.defindex == ATTR_TOOL_TARGET){
						int output_item = (int) attr.float_value;
						toolTargetName = schema.getItem(output_item).item_name;
					}
				}catch(NullPointerException e){
					// Catching NullPointerException covers schema lookups that yield null; the
					// error is logged, reported to the schema manager, and the loop moves to the
					// next attribute.
					e.printStackTrace();
					Fentavan.schemaManager.onMissingItem();
					continue;
				}												
			}
			
			// Overwrites any recipe name set in the loop; empty parts still add their separating
			// spaces, which getName collapses.
			if(!killstreakPrefix.equals("") || !toolTargetName.equals("") || !itemName.equals("")){				
				item.name = killstreakPrefix + " " + toolTargetName + " " + itemName;
			}
		}
	}
	
	/**
	 * Takes tint colors from the schema entry's attributes, where a later match in the list wins;
	 * a missing schema, entry or list leaves paint untouched.
	 */
	public static void parseSchemaItemAttr(BackpackItem item){
		Schema schema = Fentavan.schemaManager.getSchema(Fentavan.GAME_ID_TF2);
		if(schema != null){
			SchemaItem sItem = schema.getItem(item.defindex);
			if(sItem != null){
				ArrayList<SchemaItemAttribute> schemaAttr = sItem.attributes;	
				if(schemaAttr != null){
					for(int i = 0; i < schemaAttr.size(); i++){
						SchemaItemAttribute attr = schemaAttr.get(i);
						String name = attr.name;
						// The attribute value is truncated to int and used directly as the color.
						int color = (int) attr.value;
						
						if("set item tint RGB".equals(name)){
							item.paint = color;
						}
						
						if("set item tint RGB 2".equals(name)){
							item.paint2 = color;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the wiki redirect address by appending the defindex as the id query parameter.
	 */
	public static String getWikiURL(int defindex){
		return "http://wiki.teamfortress.com/scripts/itemredirect.php?lang=en_US&id=" + defindex;
	}	
}
