// Stand-in for the Unity SCAR adapter's signals listener (obfuscated E4.b_2).
package E4;

public interface b_2 {
}
