package t1;

/** A log request type. */
public class m_2 {
}
