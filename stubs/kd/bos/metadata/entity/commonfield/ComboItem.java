// Stand-in of the platform: one item of a combo field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    private int seq;
    private LocaleString caption;
    private String value;
    private boolean itemVisible = true;

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}
