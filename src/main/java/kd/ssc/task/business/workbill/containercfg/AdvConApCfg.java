/*
 * Holds the ids, keys and display names of the controls inside an advanced panel container: a
 * summary panel, a toolbar with add-row and delete-row buttons, a child panel and an entry with
 * its table. The constructor fills the six ids. setKey builds every key, operation key and the
 * table name from the container key, so those getters return null until setKey has run. setName
 * also copies the container name into the entry name. All other members only store and return
 * values.
 */
package kd.ssc.task.business.workbill.containercfg;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;

public class AdvConApCfg extends ContainerApCfg{

	private String summaryPanelId;
	private String summaryPanelKey; 
	/**
	 * The name fields start with localized defaults, and setters can replace them.
	 */
	private LocaleString summaryPanelName = ResManager.getLocaleString("高级面板摘要容器","AdvConApCfg_0","ssc-task-business");
	
	private String toolBarId;
	private String toolBarKey;
	private LocaleString toolBarName = ResManager.getLocaleString("高级面板工具栏","AdvConApCfg_1","ssc-task-business");
	
	private String tbNewId;
	private String tbNewKey;
	private LocaleString tbNewName = ResManager.getLocaleString("增行","AdvConApCfg_2","ssc-task-business");
	
	private String tbDelId;
	private String tbDelKey;
	private LocaleString tbDelName = ResManager.getLocaleString("删行","AdvConApCfg_3","ssc-task-business");
	
	private String childPanelId;
	private String childPanelKey;
	private LocaleString childPanelName = ResManager.getLocaleString("高级面板子容器","AdvConApCfg_4","ssc-task-business");
	
	private String entryId;
	private String entryKey;
	private LocaleString entryName = ResManager.getLocaleString("单据体","AdvConApCfg_5","ssc-task-business");
	/**
	 * The two operation keys are also set by setKey. A value set through their setters is lost if
	 * setKey runs afterwards.
	 */
	private String addEntryOpKey;
	private String delEntryOpKey;
	
	//t_workbill_e4227
	private String entryTableName;
	
	public AdvConApCfg() {
		initialize();
	}
	
	private void initialize() {
		// Six ids are generated in one call, and each array slot goes to one control in a fixed
		// order. Changing the count or the order would leave a control without an id or give it
		// another control's id.
		String[] ids = DB.genStringIds("" , 6);
	    this.summaryPanelId = ids[0];
	    this.toolBarId = ids[1];
	    this.tbNewId = ids[2];
	    this.tbDelId = ids[3];
	    this.childPanelId = ids[4];
	    this.entryId = ids[5];
    }
	
	@Override
	public void setKey(String key) {
		super.setKey(key);
		
		// The key is read back through getKey() after the superclass stores it, so every derived
		// key follows what the superclass keeps. For example, a key "ab" gives "ab_sumy", "ab_tb",
		// "ab_tb_n", "ab_tb_d", "ab_chid" and "ab_e".
		String advConApkey = getKey();
		this.summaryPanelKey = advConApkey + "_sumy";
		this.toolBarKey = advConApkey + "_tb";
		this.tbNewKey = advConApkey + "_tb_n";
		this.tbDelKey = advConApkey + "_tb_d";
		this.childPanelKey = advConApkey + "_chid";
		this.entryKey = advConApkey +"_e";
		// Operation keys and the table name come from the entry key, not the container key. With
		// "ab" they are "ab_e_add", "ab_e_del" and "t_ab_e".
		this.addEntryOpKey = this.entryKey +"_add";
		this.delEntryOpKey = this.entryKey + "_del";
		this.entryTableName = "t_"+this.entryKey;
	}
	
	@Override
	public void setName(LocaleString name) {
		super.setName(name);
		// The entry takes the container's name and replaces the localized default. A setEntryName
		// call made before this is overwritten, while one made after it wins.
		this.entryName = this.getName();
	}
	

	public String getSummaryPanelId() {
    	return summaryPanelId;
    }

	public String getSummaryPanelKey() {
    	return summaryPanelKey;
    }
	
	public LocaleString getSummaryPanelName() {
		return summaryPanelName;
	}

	public void setSummaryPanelName(LocaleString summaryPanelName) {
		this.summaryPanelName = summaryPanelName;
	}

	public String getToolBarId() {
    	return toolBarId;
    }

	public String getToolBarKey() {
    	return toolBarKey;
    }
	
	public LocaleString getToolBarName() {
		return toolBarName;
	}
	
	public void setToolBarName(LocaleString toolBarName) {
		this.toolBarName = toolBarName;
	}

	public String getTbNewId() {
    	return tbNewId;
    }

	public String getTbNewKey() {
    	return tbNewKey;
    }

	public LocaleString getTbNewName() {
		return tbNewName;
	}

	public void setTbNewName(LocaleString tbNewName) {
		this.tbNewName = tbNewName;
	}

	public String getTbDelId() {
    	return tbDelId;
    }

	public String getTbDelKey() {
    	return tbDelKey;
    }
	
	public LocaleString getTbDelName() {
		return tbDelName;
	}

	public void setTbDelName(LocaleString tbDelName) {
		this.tbDelName = tbDelName;
	}

	public String getChildPanelId() {
    	return childPanelId;
    }

	public String getChildPanelKey() {
    	return childPanelKey;
    }
	
	public LocaleString getChildPanelName() {
		return childPanelName;
	}

	public void setChildPanelName(LocaleString childPanelName) {
		this.childPanelName = childPanelName;
	}

	public String getEntryId() {
    	return entryId;
    }

	public String getEntryKey() {
    	return entryKey;
    }
	
	public LocaleString getEntryName() {
		return entryName;
	}
	
	public void setEntryName(LocaleString entryName) {
		this.entryName = entryName;
	}
	
	public String getEntryTableName() {
	    return entryTableName;
    }
	
	public String getAddEntryOpKey() {
    	return addEntryOpKey;
    }

	public void setAddEntryOpKey(String addEntryOpKey) {
    	this.addEntryOpKey = addEntryOpKey;
    }

	public String getDelEntryOpKey() {
    	return delEntryOpKey;
    }

	public void setDelEntryOpKey(String delEntryOpKey) {
    	this.delEntryOpKey = delEntryOpKey;
    }
}
