import cool.taomu.framework.inter.IScript;
import cool.taomu.framework.script.JythonScript;

public class Example {
  public static void main(String[] args) throws Exception {
    // args: script path, function name, text argument
    try (IScript script = new JythonScript(args[0])) {
      Object result = script.invoke(args[1], args[2]);
      System.out.println(result);
    }
  }
}
