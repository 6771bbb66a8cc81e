package com.melleria.base;

import com.melleria.base.entity.GameConfig;
import com.melleria.base.task.ConfigRequest;

/**
 * Read access to the SDK's configuration: the game's manifest values and the newest merged
 * config files.
 */
public class ConfigService {

    private ConfigService() {
    }

    private static class ConfigServiceHolder {
        private static final ConfigService INSTANCE = new ConfigService();
    }

    public static ConfigService getService() {
        return ConfigServiceHolder.INSTANCE;
    }

    /**
     * Null until ConfigRequest has registered the first merged config.
     */
    public IConfig getConfigInfo() {
        return BaseManager.getInstance().getConfigInfo(IConfig.class);
    }

    public GameConfig getGameInfo() {
        return ConfigRequest.getInstance().getGameInfo();
    }
}
