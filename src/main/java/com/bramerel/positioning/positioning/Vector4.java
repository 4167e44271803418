package com.bramerel.positioning.positioning;

/**
 * Four floats held as x, y, z, w in values[0] to values[3].
 */
public class Vector4
{

    public final float values[] = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

    public Vector4()
    {
        // Re-zeros components the field initializer already set.
        super();
        this.values[0] = 0.0f;
        this.values[1] = 0.0f;
        this.values[2] = 0.0f;
        this.values[3] = 0.0f;
    }

    /**
     * Returns the backing array itself, so writes through it change this vector.
     */
    public float[] getValues()
    {
        return this.values;
    }

    /**
     * Dot product over all four components, w included.
     */
    public float dot(Vector4 b)
    {
        return this.values[0] * b.values[0] + this.values[1] * b.values[1] + this.values[2] * b.values[2] + this.values[3] * b.values[3];
    }
    public void setY(float in)
    {
        this.values[1] = in;
    }

    public void setZ(float in)
    {
        this.values[2] = in;
    }

    public void setW(float in)
    {
        this.values[3] = in;

    }

    /**
     * copyFrom will copy the specified vector into current vector.
     *
     * @param b
     */
    public void copyFrom(Vector4 b)
    {
        // Copies element by element, so the two vectors keep separate arrays afterwards.
        this.values[0] = b.values[0];
        this.values[1] = b.values[1];
        this.values[2] = b.values[2];
        this.values[3] = b.values[3];

    }

    /**
     * setX will set x component of this vector.
     *
     * @param x
     */
    public void setX(float x)
    {
        this.values[0] = x;
    }

    public float getW()
    {
        return this.values[3];

    }

    /**
     * Same effect as setW.
     */
    public void assignW(float w)
    {
        this.values[3] = w;

    }

    /**
     * Set will set x,y,z,w components of this vector.
     *
     * @param x
     * @param y
     * @param z
     * @param w
     */
    public void set(float x, float y, float z, float w)
    {
        this.values[0] = x;
        this.values[1] = y;
        this.values[2] = z;
        this.values[3] = w;

    }
}
