/*
 * Floor value holding an ordinal and a code, whose equality and hashing use only the id and ignore
 * ordinal and code.
 */
package com.bramerel.positioning.positioning.api;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public class BramerelFloor {
    private String id;
    private int ordinal;
    private String code;
}
