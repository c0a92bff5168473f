/*
 * Marker interface with no members; it bounds BasePresenter's view type.
 */
package com.ralrono.common.viewholder;

public interface BaseView {

}
