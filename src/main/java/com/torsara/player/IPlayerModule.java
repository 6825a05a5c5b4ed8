/*
 * Declares what a player module supplies: the application, an Otto event bus, a Jackson object
 * mapper and a logger.
 */
package com.torsara.player;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

public interface IPlayerModule {

    public ITorsaraApplication provideApplication();

    public Bus provideBus();

    public ObjectMapper provideObjectMapper();

    public ILog provideLogger();

}
