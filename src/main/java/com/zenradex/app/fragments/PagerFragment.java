package com.zenradex.app.fragments;

/** A page that holds other pages; VideoFragment asks it for its header's offset. */
public class PagerFragment extends AppFragment {
}
