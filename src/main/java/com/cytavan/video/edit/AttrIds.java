/*
 * Two fixed arrays of three attribute resource ids each, for tabs and pager.
 */
package com.cytavan.video.edit;

public final class AttrIds {
  public static final int[] tabAttrIds = { 2130903133, 2130904339, 2130904341 };

  public static final int[] pagerAttrIds = { 2130903129, 2130903497, 2130903693 };
}
