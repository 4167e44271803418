package com.bramerel.positioning.positioning;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Internal floor of a building, the counterpart of api.BramerelFloor: the server's floor id, its
 * ordinal and its code ("1F"). Two floors are equal when their ids are.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public class Floor {
    private String id;
    private int ordinal;
    private String code;

    /**
     * The floor's display name, which is its code.
     */
    public String getName() {
        return code;
    }
}
