/** Stand-in for AndroidDataStorage's IDataStorage (not served by any registry here): objects kept by class id and object id. */
package xiaofei.library.datastorage;

import java.util.List;

public interface IDataStorage {
    <T> List<T> loadAll(Class<T> clazz);

    <T> T load(Class<T> clazz, String id);

    <T> void storeOrUpdate(T object);
}
