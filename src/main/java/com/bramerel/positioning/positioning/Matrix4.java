/*
 * Wraps a 4x4 float matrix in the flat 16-value layout used by android.opengl.Matrix, starting as
 * identity.
 */
package com.bramerel.positioning.positioning;

import android.opengl.Matrix;

public class Matrix4 {

    float[] matrix;

    public Matrix4() {
        matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
    }
}
