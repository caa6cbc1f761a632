// Stand-in of the platform: a property of a referenced base data that a field also loads.
package kd.bos.entity.property;

public class RefProp {

    private final String name;

    public RefProp(String name) {
        this.name = name;
    }
}
