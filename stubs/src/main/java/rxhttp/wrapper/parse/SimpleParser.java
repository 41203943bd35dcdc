// Stand-in for the RxHttp library, which Maven Central does not serve: a parser that turns a
// response's JSON body into T with Gson. Subclasses name T, e.g. "class P : SimpleParser<Model>()".
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class SimpleParser<T> {

    /**
     * This fixed Gson is always used here; RxHttp converts with the converter set through
     * RxHttpPlugins.setConverter, which is Gson by default.
     */
    private static final Gson GSON = new Gson();

    private final Type type;

    /** Finds T from the subclass's generic superclass. */
    protected SimpleParser() {
        Class<?> c = getClass();
        while (c.getSuperclass() != SimpleParser.class) c = c.getSuperclass();
        Type superType = c.getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new IllegalStateException(getClass().getName() + " must name the type it parses");
        }
        type = ((ParameterizedType) superType).getActualTypeArguments()[0];
    }

    protected SimpleParser(Type type) {
        this.type = type;
    }

    /** Reads the body and parses it into T (a String target gets the body text as it is). */
    @SuppressWarnings("unchecked")
    public T onParse(Response response) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (type == String.class) return (T) text;
        return GSON.fromJson(text, type);
    }
}
