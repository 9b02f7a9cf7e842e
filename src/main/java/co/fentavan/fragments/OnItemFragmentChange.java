/*
 * Callback contract through which a host is handed an ItemHolderFragment via
 * setItemHolderFragment.
 */
package co.fentavan.fragments;

public interface OnItemFragmentChange
{
    /* ------------------------------------------------------------------------
    Public
    ------------------------------------------------------------------------ */
    public void setItemHolderFragment(ItemHolderFragment fragment);
}
