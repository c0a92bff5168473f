/*
 * Callback for add and remove taps on a dish. It receives the category position, the dish position
 * and the item.
 */
package com.ralrono.common.listener;

import com.ralrono.dailymenu.model.StoreItem;

public interface OnDishActionListener
{
	void onRemoveDish(final int categoryPosition, final int dishPosition, final StoreItem item);

	void onAddDish(final int categoryPosition, final int dishPosition, final StoreItem item);
}
