package kr.co.cytatia.android;

/**
 * One spinner entry (fan level or category): the key sent to the server and the label shown.
 */
public class Broadcast {
    private final String id;
    private final String name;

    public Broadcast(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
