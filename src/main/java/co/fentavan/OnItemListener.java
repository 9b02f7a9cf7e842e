package co.fentavan;

import co.fentavan.backpack.Backpack;

/**
 * Callbacks for the stages of loading a player's items: fetching, fetched or failed, backpack
 * delivered or private, backpack extended, and sorting.
 */
public interface OnItemListener {
	public void onSortItems();
	public void onFetchedItems(Player player, int flags);
	public void onFetchedItemsFailure(Player player, int flags);
	public void onFetchingItems(Player player, int flags);
	public void onBackpackExtended();
	public void onBackpack(Player player, Backpack pack, int flags);
	public void onBackpackPrivate(Player player);
}
