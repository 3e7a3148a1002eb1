/*
 * Callback that receives a SwipeMenu through create; each implementation decides what goes into
 * it.
 */
package com.ul.truckman.view.component.mcall.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
