package com.cyleto.starmon.android;

import constant.DeployPhase;

/**
 * Build settings of the app.
 */
public final class BuildConfig {
    /**
     * The stage this build is made for; Alpha and Beta shorten the widget update interval.
     */
    public static final DeployPhase DEPLOY_PHASE = DeployPhase.Release;
}
