package com.ul.truckman.view.component.mcall.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills for a swiped list row. Nothing in the app creates swipe menus
 * yet (SwipeMenuCreator has no user), so it carries no items; it is the type create() receives.
 */
public class SwipeMenu {
}
