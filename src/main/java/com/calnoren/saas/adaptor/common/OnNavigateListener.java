package com.calnoren.saas.adaptor.common;

/**
 * Callback asking to navigate to a place given by its coordinates and name.
 */
public interface OnNavigateListener {
    void onNavigate(Double latitude, Double longitude, String name);
}
