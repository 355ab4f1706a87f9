// Stand-in for the Java-to-native protector's annotations: marks methods that ship compiled to C.
package com.zx.module.annotation;

public @interface Java2C {
    @interface Method2C {
    }
}
