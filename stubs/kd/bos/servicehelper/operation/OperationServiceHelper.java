// Stand-in of the platform: runs an operation and the plug-ins registered for it.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.DataStore;

public class OperationServiceHelper {

    /** The main code's registrations: "entity.operation=class[,class]". */
    public static final String REGISTRATION = "operation-plugins.properties";

    private static final Map<String, List<Class<?>>> TEST_PLUGINS = new LinkedHashMap<>();

    /** Registers a plug-in of a test's own for an operation. */
    public static synchronized void registerPlugIn(String entityName, String operationKey, Class<?> plugIn) {
        TEST_PLUGINS.computeIfAbsent(entityName + "." + operationKey, k -> new ArrayList<>()).add(plugIn);
    }

    public static synchronized void reset() {
        TEST_PLUGINS.clear();
    }

    private static List<Class<?>> plugIns(String entityName, String operationKey) {
        String key = entityName + "." + operationKey;
        List<Class<?>> classes = new ArrayList<>();
        Properties p = new Properties();
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream(REGISTRATION)) {
            if (in != null) {
                p.load(in);
            }
            for (String name : p.getProperty(key, "").split(",")) {
                if (!name.trim().isEmpty()) {
                    classes.add(Class.forName(name.trim()));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        synchronized (OperationServiceHelper.class) {
            classes.addAll(TEST_PLUGINS.getOrDefault(key, new ArrayList<>()));
        }
        return classes;
    }

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] pks, OperateOption option) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = DataStore.get(entityName, pk);
            if (row != null) {
                rows.add(row);
            }
        }
        return executeOperate(operationKey, entityName, rows.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        // Only the save operation writes rows here; other keys such as delete or audit change
        // nothing in the store, unlike the platform, which carries out each operation itself.
        if ("save".equals(operationKey)) {
            for (DynamicObject row : dataEntities) {
                result.getSuccessPkIds().add(DataStore.put(row));
            }
        }
        // Each plug-in gets only afterExecuteOperationTransaction, whereas the platform also runs
        // the plug-in's earlier events and validators before this one.
        for (Class<?> type : plugIns(entityName, operationKey)) {
            try {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) type.getDeclaredConstructor().newInstance();
                plugIn.setOperationResult(result);
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(dataEntities, operationKey));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }
}
