// Stand-in for the maker's com.sobot.gson.reflect.TypeToken: captures the generic type of an anonymous subclass,
// used as `new TypeToken<List<X>>(){}.getType()` and handed to Gson.
package com.sobot.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeToken 需要带泛型参数的匿名子类");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }
}
