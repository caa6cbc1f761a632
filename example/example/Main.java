/*
 * Runs one command from the command line against data loaded from a file and prints the result as
 * JSON. main strips the --show option, loads the data file, registers an operation plug-in, then
 * passes the command name and the remaining arguments to run, which builds the target object and
 * calls it. The result, optionally paired with the stored rows of the entities named by --show,
 * goes through plain, so rows print as maps and nested rows as references. A KDException prints an
 * error object and exits with 1; bad usage exits with 2.
 */
package example;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.fatvs.urge.UrgePluginContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;
import kd.ssc.task.business.achieve.factor.EntityFactorCompute;
import kd.ssc.task.business.achieve.factor.IFactorComputeEngine;
import kd.ssc.task.business.boardv2.facade.BoardDataHelper;
import kd.ssc.task.business.urge.FatvsUrgePluginImpl;
import kd.ssc.task.opplugin.QualityCheckSchemeExecutePlugIn;

/**
 * The start: plays the platform. It loads a data file into the stand-in, starts one entry point
 * and prints the result as JSON on stdout.
 *
 * <pre>DATA_FILE COMMAND ARGS... [--show ENTITY[,ENTITY]]</pre>
 */
public final class Main {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Main() {
    }

    public static void main(String[] argv) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(argv));
        String show = null;
        // --show and its value are removed wherever they appear, so the positional arguments keep
        // their order: "data.json task X {} --show a,b" leaves data.json, task, X, {}.
        int at = args.indexOf("--show");
        if (at >= 0) {
            show = args.get(at + 1);
            args.subList(at, at + 2).clear();
        }
        // At least the data file and the command name must remain.
        if (args.size() < 2) {
            System.err.println("usage: DATA_FILE COMMAND ARGS... [--show ENTITY[,ENTITY]]");
            System.exit(2);
        }
        // The data is loaded before the command runs, so the command sees the stored rows and the
        // current user set by the file.
        DataLoader.loadFile(Paths.get(args.get(0)));
        // The platform's quality-check module runs the scheme operation that the batch task calls.
        OperationServiceHelper.registerPlugIn("task_qualitycheckscheme", "excutedonothing", QualityCheckSchemeExecutePlugIn.class);
        Object result;
        try {
            result = run(args.get(1), args.subList(2, args.size()));
        } catch (KDException e) {
            // The error goes to stdout as {"error": message}, and String.valueOf turns a null
            // message into the text null. Any other exception propagates out of main.
            System.out.println(MAPPER.writeValueAsString(Map.of("error", String.valueOf(e.getMessage()))));
            System.exit(1);
            // System.exit does not return, but this return lets the compiler treat result as
            // definitely assigned below.
            return;
        }
        // The shown rows are read after the command has run, so they include its changes.
        if (show != null) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", result);
            Map<String, Object> rows = new LinkedHashMap<>();
            for (String entity : show.split(",")) {
                rows.put(entity, DataStore.rows(entity));
            }
            out.put("show", rows);
            result = out;
        }
        System.out.println(MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(plain(result)));
    }

    private static Object run(String command, List<String> args) throws Exception {
        switch (command) {
            // task CLASS PARAMS_JSON creates the class through its no-arg constructor and passes
            // the parameters converted by DataLoader.toValue. The cast requires a plain JSON
            // object, which converts to a map. The output holds the task's feedback progress and
            // custom data.
            case "task": {
                AbstractTask task = (AbstractTask) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
                @SuppressWarnings("unchecked")
                Map<String, Object> params = (Map<String, Object>) DataLoader.toValue("params", MAPPER.readTree(args.get(1)));
                task.execute(RequestContext.get(), params);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("progress", task.getFeedbackProgress());
                out.put("customdata", task.getFeedbackCustomdata());
                return out;
            }
            case "factor": {
                // factor CLASS [FACTOR_ID] ORG_ID ASSESS_TYPE IDS_JSON START END
                Class<?> type = Class.forName(args.get(0));
                // The class only decides the argument layout. Engine classes take a factor id at
                // args[1] and are computed through the EntityFactorCompute singleton; other
                // classes are created as plugins. With "factor E 7 100 2 [5,6] ..." the factor id
                // is 7 and rest starts at 100; with "factor P 100 2 [5,6] ..." rest also starts at
                // 100.
                boolean engine = IFactorComputeEngine.class.isAssignableFrom(type);
                List<String> rest = args.subList(engine ? 2 : 1, args.size());
                Long orgId = Long.valueOf(rest.get(0));
                // A linked set keeps the ids in order and drops repeats, so [5,6,5] gives 5, then
                // 6.
                Set<Long> ids = new LinkedHashSet<>(Arrays.asList(MAPPER.readValue(rest.get(2), Long[].class)));
                // Start and end are parsed like data file dates, either date only or date with
                // time.
                Date start = date(rest.get(3));
                Date end = date(rest.get(4));
                if (engine) {
                    return EntityFactorCompute.getInstance().batchComputeFactor(orgId, Long.valueOf(args.get(1)), rest.get(1), ids, start, end);
                }
                ICustomAchieveFactorPlugin plugin = (ICustomAchieveFactorPlugin) type.getDeclaredConstructor().newInstance();
                return plugin.getCustomAchieveFactorBatch(orgId, rest.get(1), ids, start, end);
            }
            case "save": {
                // save ENTITY ID... loads the row for each id and runs the save operation on all
                // of them in one call.
                DynamicObject[] rows = args.subList(1, args.size()).stream()
                        .map(id -> BusinessDataServiceHelper.loadSingle(id, args.get(0))).toArray(DynamicObject[]::new);
                return OperationServiceHelper.executeOperate("save", args.get(0), rows, OperateOption.create());
            }
            case "urge":
                return new FatvsUrgePluginImpl().execute(MAPPER.readValue(args.get(0), UrgePluginContext.class));
            case "board":
                // The id is parsed as a long; a non-numeric id throws NumberFormatException, which
                // main does not catch.
                return new BoardDataHelper("som").getDefaultBoard(Long.parseLong(args.get(0)), true, args.get(1));
            case "board-group":
                return new BoardDataHelper("som").loadUserGroupChart(Long.parseLong(args.get(0)), Long.parseLong(args.get(1)), args.get(2));
            default:
                // An unknown command throws IllegalArgumentException, which is not a KDException
                // and so is not turned into the error object.
                throw new IllegalArgumentException("unknown command: " + command);
        }
    }

    /** A date as the data file writes it: yyyy-MM-dd, or with HH:mm:ss. */
    private static Date date(String text) {
        // Wraps the text as {"date": text} to reuse the pattern choice in toValue.
        return (Date) DataLoader.toValue("date", MAPPER.createObjectNode().put("date", text));
    }

    /** Rows become maps; a reference becomes {"entity", "id"}. */
    static Object plain(Object value) {
        // Lists and maps are copied with each element converted, so nesting at any depth is
        // handled.
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, v instanceof DynamicObject ? ref((DynamicObject) v) : plain(v)));
            return map;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        return value;
    }

    /**
     * A reference carries the entity type name and the primary key value.
     */
    private static Map<String, Object> ref(DynamicObject row) {
        Map<String, Object> ref = new LinkedHashMap<>();
        ref.put("entity", row.getDataEntityType().getName());
        ref.put("id", row.getPkValue());
        return ref;
    }
}
