package dosh.core.ui.loadingadapter

/**
 * Where a row sits in a loading list; rows carry it without reading it.
 */
class ListIndexInformation
