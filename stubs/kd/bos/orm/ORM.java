// Stand-in of the platform: ORM queries over the data store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, null);
    }

    /**
     * Ignores algoKey; the platform counts through a database query.
     */
    public int count(String algoKey, String entityName, QFilter[] filters) {
        return DataStore.find(entityName, filters, null).size();
    }
}
