package com.tencent.tencentmap.mapsdk.vector.utils.a;

/** Stand-in for the Tencent map utilities' projected point: a is x, b is y. */
public class f_2 {
    public final double a;
    public final double b;

    public f_2(double a, double b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && ((f_2) o).a == a && ((f_2) o).b == b;
    }
}
