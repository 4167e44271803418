/*
 * Quaternion stored in the inherited four-value array as (x, y, z, w), with the scalar w at index
 * 3. It offers identity, copying, the Hamilton product and spherical interpolation. multiply and
 * slerp write into a result object supplied by the caller.
 */
package com.bramerel.positioning.positioning;

public class Quaternion extends Vector4 {

    Matrix4 mat;

    public Quaternion() {
        mat = new Matrix4();
        setIdentity();
    }

    public void set(Quaternion q) {
        super.copyFrom(q);
    }

    @Override
    public Quaternion clone() {
        // Starts from a new identity quaternion and overwrites its components with this one's
        // through copyFrom.
        final Quaternion q = new Quaternion();
        q.copyFrom(this);
        return q;
    }

    void setIdentity() {
        setX(0);
        setY(0);
        setZ(0);
        assignW(1);
    }

    // Writes this * v1 into v2; works from a copy when v1 and v2 are the same object.
    void multiply(Quaternion v1, Quaternion v2) {
        Vector4 temp = new Vector4();
        // When v1 and v2 are different objects, v2 is written directly.
        if (v1 != v2) {
            // Scalar part is w1*w2 minus the dot product of the vector parts; the next three lines
            // give w1*v2 + w2*v1 + v1 x v2. With this as identity (0, 0, 0, 1), the result equals
            // v1.
            v2.values[3] = values[3] * v1.values[3] - values[0] * v1.values[0] - values[1] * v1.values[1] - values[2] * v1.values[2];
            v2.values[0] = values[3] * v1.values[0] + values[0] * v1.values[3] + values[1] * v1.values[2] - values[2] * v1.values[1];
            v2.values[1] = values[3] * v1.values[1] + values[1] * v1.values[3] + values[2] * v1.values[0] - values[0] * v1.values[2];
            v2.values[2] = values[3] * v1.values[2] + values[2] * v1.values[3] + values[0] * v1.values[1] - values[1] * v1.values[0];
        } else {
            // v1 is v2 here, so its components are copied first; otherwise writing v2.values[3]
            // would change the w that the next three lines still read.
            temp.values[0] = v1.values[0];
            temp.values[1] = v1.values[1];
            temp.values[2] = v1.values[2];
            temp.values[3] = v1.values[3];
            v2.values[3] = values[3] * temp.values[3] - values[0] * temp.values[0] - values[1] * temp.values[1] - values[2] * temp.values[2];
            v2.values[0] = values[3] * temp.values[0] + values[0] * temp.values[3] + values[1] * temp.values[2] - values[2] * temp.values[1];
            v2.values[1] = values[3] * temp.values[1] + values[1] * temp.values[3] + values[2] * temp.values[0] - values[0] * temp.values[2];
            v2.values[2] = values[3] * temp.values[2] + values[2] * temp.values[3] + values[0] * temp.values[1] - values[1] * temp.values[0];
        }
    }

    // Spherical linear interpolation from this towards q2 by t, written into result.
    void slerp(Quaternion q2, Quaternion result, float t) {
        Quaternion r2 = q2;
        // For unit quaternions the dot product is the cosine of half the angle between the two
        // rotations.
        float cosHalftheta = dot(r2);

        // q and -q describe the same rotation, so a negative dot means interpolating towards the
        // negated q2 along the shorter arc. The negated values go into a new object, so the
        // caller's q2 is left unchanged.
        if (cosHalftheta < 0) {
            r2 = new Quaternion();
            cosHalftheta = -cosHalftheta;
            r2.values[0] = -q2.values[0];
            r2.values[1] = -q2.values[1];
            r2.values[2] = -q2.values[2];
            r2.values[3] = -q2.values[3];
        }

        // A cosine of 1 or more means the rotations coincide or rounding has pushed the value past
        // 1. Copying this avoids dividing by a zero sine and calling acos above 1.
        if (Math.abs(cosHalftheta) >= 1.0) {
            result.values[0] = values[0];
            result.values[1] = values[1];
            result.values[2] = values[2];
            result.values[3] = values[3];
        } else {
            // Weights are sin((1-t)θ)/sinθ and sin(tθ)/sinθ, with θ the half angle. t = 0 gives
            // this and t = 1 gives r2. With θ = π/4 and t = 0.5, both weights are
            // sin(π/8)/sin(π/4) ≈ 0.541.
            double sinHalftheta = Math.sqrt(1.0 - cosHalftheta * cosHalftheta);
            double halftheta = Math.acos(cosHalftheta);
            double ratioA = Math.sin((1 - t) * halftheta) / sinHalftheta;
            double ratioB = Math.sin(t * halftheta) / sinHalftheta;
            result.values[3] = (float) ((values[3] * ratioA + r2.values[3] * ratioB));
            result.values[0] = (float) ((values[0] * ratioA + r2.values[0] * ratioB));
            result.values[1] = (float) ((values[1] * ratioA + r2.values[1] * ratioB));
            result.values[2] = (float) ((values[2] * ratioA + r2.values[2] * ratioB));
        }
    }
}
