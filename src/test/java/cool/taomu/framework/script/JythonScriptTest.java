/*
 * Tests JythonScript loading Python from a classpath resource, a file path or inline source, then
 * calling its functions with Java values. Each test closes the script, and the last one checks
 * that closing runs registered exit handlers.
 */
package cool.taomu.framework.script;

import static org.junit.jupiter.api.Assertions.*;

import cool.taomu.framework.inter.IScript;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JythonScriptTest {
  @Test
  public void classpathScriptImportsHelper() throws Exception {
    try (IScript script = new JythonScript("scripts/main.py")) {
      // The expected text depends on scripts/main.py being on the test classpath.
      assertEquals("HELLO!", script.<String, String>invoke("shout", "hello"));
    }
  }

  @Test
  public void fileScriptTakesJavaValues(@TempDir Path dir) throws Exception {
    // The bodies call Java String methods, so arguments must reach Python as Java objects.
    Path file = Files.writeString(dir.resolve("calc.py"),
        "def upper(s):\n  return s.toUpperCase()\n\ndef count(l):\n  return len(l)\n\ndef nothing(v):\n  pass\n");
    try (IScript script = new JythonScript(file.toString())) {
      assertEquals("ABC", script.<String, String>invoke("upper", "abc"));
      // len works on the Java ArrayList.
      assertEquals(2, script.<Integer, ArrayList<String>>invoke("count", new ArrayList<>(List.of("a", "b"))));
      // A function without return yields None, which must come back as null.
      assertNull(script.invoke("nothing", "x"));
    }
  }

  @Test
  public void missingPathIsOnlyLogged() {
    // A missing path must not throw from the constructor or close.
    assertDoesNotThrow(() -> new JythonScript("no/such/script.py").close());
  }

  @Test
  public void loaderScriptRunsCode() throws Exception {
    try (JythonScript script = new JythonScript()) {
      // n arrives as a Java Integer, hence intValue().
      script.loaderScript("def twice(n):\n  return n.intValue() * 2\n");
      assertEquals(42, script.<Integer, Integer>invoke("twice", 21));
      // The coding header checks that non-ASCII text comes back intact.
      script.loaderScript("# -*- coding: utf-8 -*-\ndef word(v):\n  return u'héllo 中文'\n");
      assertEquals("héllo 中文", script.invoke("word", "x"));
    }
  }

  @Test
  public void closeRunsExitHandlers() throws Exception {
    ArrayList<String> seen = new ArrayList<>();
    JythonScript script = new JythonScript();
    script.loaderScript("import atexit\n\ndef watch(l):\n  atexit.register(l.add, 'closed')\n");
    script.invoke("watch", seen);
    // Exit handlers must not run before close.
    assertTrue(seen.isEmpty());
    script.close();
    assertEquals(List.of("closed"), seen);
  }
}
