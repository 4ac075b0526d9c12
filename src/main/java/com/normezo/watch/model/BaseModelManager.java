package com.normezo.watch.model;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.normezo.watch.util.ArraysUtil;
import com.normezo.watch.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc dbmanager抽象父类,将Delete, Save, Get映射到数据库的操作中
 *
 * @param <T> 扩展自 {@link Model}
 */
public abstract class BaseModelManager<T extends Model> {
    public static final String TAG = Class.class.getSimpleName();
    public static final Map<Class<? extends BaseModelManager>, Object> managers = new HashMap<>();

    /**
     * 得到对应的BaseModelManager的实例
     * @param clz 需要创建的实例 {@link BaseModelManager} 的类名
     * @return {@code clz} 对应的实例
     */
    public static Object getManager(Class<? extends BaseModelManager> clz) {
        // The lookup happens under the lock, but creation does not. clz needs an accessible no-arg
        // constructor, or IllegalArgumentException is thrown.
        Object manager = null;
        synchronized (managers) {
            if (managers.containsKey(clz)) {
                manager = managers.get(clz);
            }
        }

        if (manager == null) {
            try {
                manager = clz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (manager != null) {
                synchronized (managers) {
                    // Cached per class, so later calls return this instance; one cached meanwhile
                    // by another thread is kept and returned instead.
                    Object cached = managers.get(clz);
                    if (cached != null) {
                        manager = cached;
                    } else {
                        managers.put(clz, manager);
                    }
                }
            } else {
                throw new IllegalArgumentException(clz.getSimpleName() + " BaseModelManager Not Found!!");
            }
        }

        return manager;
    }

    /**
     * 删除数据库中的对象 {@code model}
     * @param model 需要删除的对象
     */
    public void delete(T model) {
        Log.d(tag(), "Delete: " + model);

        // A null model is logged and ignored.
        if (model == null) {
            return;
        }

        model.delete();
    }

    /**
     * 删除数据库中 id 是 {@code id} 的对象, model为 {@code type}
     * @param type 对象类型
     * @param id 对象在数据库中的id
     */
    public void delete(Class<T> type, long id) {
        Log.d(tag(), "Delete: " + id);

        Model.delete(type, id);
    }

    /**
     * 删除表 {@code type} 中的数据
     * @param type 需要删除的对象的类型
     */
    public void deleteAll(Class<T> type) {
        new Delete().from(type).execute();
        Log.d(tag(), "Delete All!!");
    }

    /**
     * 得到 id 是 {@code id} 的数据库中 类型为 {@code clz} 的对象
     * @param clz 从数据库中取出对象的类型
     * @param id 需要从数据库中取出的对象的id
     * @return 数据库中 id 是 {@code id} 的对象
     */
    public T get(Class<T> clz, long id) {
        T model = Model.load(clz, id);
        Log.d(tag(),"Get <Id: " + id + "> : " + model);
        return model;
    }

    /**
     * 将 {@code model} 保存/更新到数据库中
     * @param model 需要保存/更新到数据库中的对象
     * @return {@code true}: 添加成功; {@code false}: 添加失败
     */
    public boolean save(T model) {
        if (model == null) {
            Log.d(tag(), "Add: null");
            return false;
        }

        boolean success;

        // This is decided before save(), because a null id marks a row that has not yet been
        // stored.
        String operation = model.getId() == null ? "Insert: " : "Update: ";

        // save() returns the row id, so only a positive id counts as written.
        success = model.save() > 0;

        Log.d(tag(), operation + model + ", Success: " + success);

        return success;
    }

    /**
     * 将 {@code models} 中的所有对象添加到数据库中的type表中
     * @param models 需要保存/更新到数据库中的对象
     * @return {@code true}: 添加成功; {@code false}: 添加失败
     */
    public boolean save(List<T> models) {
        // A null or empty list writes nothing and counts as success.
        if (ArraysUtil.isEmpty(models)) {
            Log.d(tag(), "Add: " + models);
            return true;
        }

        boolean success = true;

        // One transaction, so either all rows are committed or none are. An exception skips
        // setTransactionSuccessful, and endTransaction in finally then rolls back.
        ActiveAndroid.beginTransaction();
        try {

            // Per-row results are not checked; only an exception turns success false.
            for (Model model : models) {
                model.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // Logs under TAG directly, so an overriding tag() does not apply here.
        Log.d(TAG, "Save All: " + ArraysUtil.toString(models) + ", Success: " + success);

        return success;
    }

    /**
     * 得到日志使用的 tag
     * @return {@link #TAG}
     */
    public String tag() {
        return TAG;
    }
}
