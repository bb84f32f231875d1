/*
 * Lists the effect kinds with integer codes 0 through 4 in declaration order, and ignores unknown
 * JSON properties.
 */
package com.cyleto.starmon.android.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum EffectType {
    NOTHING(0),
    GROWTH_ADD(1),
    GROWTH_JUMP(2),
    GROWTH_COMPLETE(3),
    RARE_CHANCE_ADD(4),
    ;

    private int value;

    EffectType(int value) {
        this.value = value;
    }

}
