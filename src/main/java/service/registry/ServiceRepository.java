/*
 * Returns early for a null list and throws ClassCastException for any non-empty list. The maps
 * created here are discarded.
 */
package service.registry;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 服务仓库类
 */
public final class ServiceRepository {

    static {
        new HashMap<>();
        new HashMap<>();
    }

    /**
     * Constructing with a non-empty list therefore throws.
     */
    public ServiceRepository(ArrayList services) {
        new HashMap<>();
        new HashMap<>();
        addServices(services);
    }

    /**
     * 添加服务实例到仓库
     * 
     * @param services 要添加的服务列表，为null时直接返回
     */
    public static void addServices(ArrayList services) {
        Log.d("AGC_ServiceRepository", "addService start");
        if(services == null) {
            return; 
        }
        Iterator it = services.iterator();
        if (it.hasNext()) {
            // 任何元素都无法转换为服务类型
            it.next().getClass();
            throw new ClassCastException();
        }
        Log.d("AGC_ServiceRepository", "addService end");
    }
}
