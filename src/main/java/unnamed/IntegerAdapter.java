package unnamed;

import java.lang.annotation.Annotation;

public class IntegerAdapter extends BaseConverter {

    @Override
    public Object read(Class<?> cls, Serializer serializer, Annotation... annotations) {
        return serializer.readInt();
    }
    
    @Override
    public <T> void write(T object, Serializer serializer, Annotation... annotations) {
        // The cast unboxes, so a null object throws NullPointerException before anything is
        // written.
        serializer.writeInt((Integer) object);
    }
}
