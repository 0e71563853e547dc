// Stand-in for the host IDE (see README).
package com.intellij.openapi.components;

import com.intellij.ide.plugins.PluginRegistry;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

/** The application or a project: one instance of each service, created on first use. */
public class ComponentManager extends UserDataHolderBase implements Disposable {
  public static final ComponentManager APPLICATION = new ComponentManager();

  private final Map<Class<?>, Object> myServices = new HashMap<>();
  private final CoroutineScope myScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
  private volatile boolean myDisposed;

  /**
   * A class that plugin.xml does not register is created as itself here, where the IDE's
   * getService gives null unless it is a light service.
   */
  public synchronized <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      service = instantiate(PluginRegistry.implementationOf(serviceClass));
      myServices.put(serviceClass, service);
      if (service instanceof Disposable disposable) Disposer.register(this, disposable);
      if (service instanceof PersistentStateComponent<?> component) loadState(component);
    }
    return serviceClass.cast(service);
  }

  /** Creates the class with the constructor whose parameters this manager can give: itself, its scope. */
  public Object instantiate(Class<?> cls) {
    try {
      for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
        Object[] args = Arrays.stream(constructor.getParameterTypes())
          .map(type -> type == CoroutineScope.class ? myScope : type.isInstance(this) ? this : null).toArray();
        if (Arrays.stream(args).allMatch(Objects::nonNull)) {
          constructor.setAccessible(true);
          return constructor.newInstance(args);
        }
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    throw new IllegalStateException("Cannot create " + cls);
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    CoroutineScopeKt.cancel(myScope, null);
  }

  private static Path storage(Object component) {
    String dir = System.getProperty("idea.config.path", System.getProperty("user.home") + "/.config/ide-stand-in");
    return Path.of(dir, "options", component.getClass().getAnnotation(State.class).storages()[0].value());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void loadState(PersistentStateComponent component) {
    try {
      Object state = component.getState();
      Path file = storage(component);
      if (Files.exists(file)) {
        Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
          saved.loadFromXML(in);
        }
        // Only String bean properties with a setter are restored here and saved below, while the
        // IDE serializes other property types too.
        for (PropertyDescriptor property : Introspector.getBeanInfo(state.getClass()).getPropertyDescriptors()) {
          if (property.getWriteMethod() != null && saved.containsKey(property.getName())) {
            property.getWriteMethod().invoke(state, saved.getProperty(property.getName()));
          }
        }
        component.loadState(state);
      }
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // State is saved only by this shutdown hook, one per created service, while the IDE also saves
    // settings as it runs.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> saveState(component)));
  }

  private static void saveState(PersistentStateComponent<?> component) {
    try {
      Properties properties = new Properties();
      Object state = component.getState();
      for (PropertyDescriptor property : Introspector.getBeanInfo(state.getClass()).getPropertyDescriptors()) {
        if (property.getPropertyType() == String.class && property.getWriteMethod() != null) {
          Object value = property.getReadMethod().invoke(state);
          if (value != null) properties.setProperty(property.getName(), (String)value);
        }
      }
      Path file = storage(component);
      Files.createDirectories(file.getParent());
      try (OutputStream out = Files.newOutputStream(file)) {
        properties.storeToXML(out, null);
      }
    }
    catch (Exception e) {
      System.err.println("Cannot save " + component + ": " + e);
    }
  }
}
