/*
 * Bridges a WebView ValueCallback to a typed result. The constructor captures T from the
 * subclass's generic superclass. Each received value is treated as a JSON string, parsed by
 * fastjson into T, and handed to onParsed.
 */
package com.rennenia.editor.v2.widget.text;

import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonValueCallback<T> implements ValueCallback {
    private final Type valueType;

    protected JsonValueCallback() {
        // Works only for a direct subclass with a concrete type argument, as in new
        // JsonValueCallback<Foo>() {}. Otherwise the cast to ParameterizedType fails.
        ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
        valueType = parameterizedType.getActualTypeArguments()[0];
    }

    @Override
    @Deprecated
    public void onReceiveValue(Object value) {
        parseJson((String) value);
    }

    public abstract void onParsed(T value);

    @Deprecated
    public final void parseJson(String response) {
        onParsed(JSON.parseObject(response, valueType));
    }
}
