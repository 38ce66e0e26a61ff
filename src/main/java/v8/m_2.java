package v8;

/** A sink that collects what is written into its buffer t. */
public class m_2 {
    public final d_2 t = new d_2();
}
