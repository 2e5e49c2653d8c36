package b.a.a.a;

public class a_2 {
    /** A new StringBuilder that starts with text. */
    public static StringBuilder h(String text) {
        return new StringBuilder(text);
    }
}
