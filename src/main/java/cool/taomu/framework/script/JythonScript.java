/*
 * Wraps one Jython interpreter so Java code can load a Python script and call a named Python
 * function with one serializable argument. The constructors first put a classpath folder on
 * sys.path, then run the script's source from the classpath or the file system. Definitions made
 * by that run stay in the interpreter's namespace, where invoke looks them up. close releases the
 * interpreter.
 */
package cool.taomu.framework.script;

import cool.taomu.framework.inter.IScript;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.python.core.PyFunction;
import org.python.core.PyJavaType;
import org.python.util.PythonInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JythonScript implements IScript {
  private final static Logger LOG = LoggerFactory.getLogger(JythonScript.class);

  /**
   * Shared by every load and call on this instance, so functions from each loaded script stay
   * visible to later invoke calls.
   */
  private final PythonInterpreter interpreter = new PythonInterpreter();

  public JythonScript() {
    interpreter.exec("import sys");
    // With this classpath folder on sys.path,
    // scripts can import modules packaged under that classpath package.
    interpreter.exec("sys.path.append('__pyclasspath__/cool.taomu.framework.script')");
  }

  public JythonScript(final String path) {
    this();
    try {
      LOG.info(String.format("加载脚本:%s", path));
      // Look the script up on the classpath first, then fall back to the file system
      try (InputStream scriptInput = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
        // A null stream means the path is not a classpath resource, so it is opened as a file path
        // instead.
        if (scriptInput == null) {
          try (FileInputStream fileInput = new Functions.Function0<FileInputStream>() {
            @Override
            public FileInputStream apply() {
              try {
                File file = new File(path);
                return new FileInputStream(file);
              } catch (Throwable e) {
                throw Exceptions.sneakyThrow(e);
              }
            }
          }.apply()) {
            loaderScript(IOUtils.toString(fileInput, "UTF-8"));
          } catch (final Throwable t) {
            // A missing file is only logged, which leaves the object built with no script run; any
            // other failure is rethrown.
            if (t instanceof FileNotFoundException) {
              JythonScript.LOG.info("", t);
            } else {
              throw Exceptions.sneakyThrow(t);
            }
          }
        } else {
          loaderScript(IOUtils.toString(scriptInput, "UTF-8"));
        }
      }
    } catch (Throwable e) {throw Exceptions.sneakyThrow(e);}
  }

  @Override
  public <K, T extends Serializable> K invoke(final String name, final T value) {
    final PyFunction pyfunc = this.interpreter.<PyFunction>get(name, PyFunction.class);
    // The Java value is wrapped as a Python object, and the function's result is converted back to
    // a plain Java Object.
    final Object result = pyfunc.__call__(PyJavaType.wrapJavaObject(value)).__tojava__(Object.class);
    K result_value = null;
    // A null result gives null; otherwise the cast is unchecked, so a wrong K fails at the caller.
    if ((result != null)) {
      result_value = ((K) result);
    }
    return result_value;
  }

  @Override
  public void close() throws Exception {
    JythonScript.LOG.debug("input stream close");
    this.interpreter.close();
  }

  public void loaderScript(final String coding) {
    try {
      // The source is turned into UTF-8 bytes because execfile reads a stream.
      try (ByteArrayInputStream bais = new ByteArrayInputStream(coding.getBytes(StandardCharsets.UTF_8))) {
        this.interpreter.execfile(bais);
      }
    } catch (Throwable e) {throw Exceptions.sneakyThrow(e);}
  }
}
