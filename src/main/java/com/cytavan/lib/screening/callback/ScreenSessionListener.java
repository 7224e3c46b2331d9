/*
 * Declares callbacks that receive a screen session plus either a status code or a region and port
 * number.
 */
package com.cytavan.lib.screening.callback;

import com.cytavan.lib.screening.model.ScreenSession;

public interface ScreenSessionListener {

    void onStatusChanged(ScreenSession screenSession, int status);

    void onRegionChanged(ScreenSession screenSession, int region, int portNo);

}
