// Stand-in for the host IDE (see README).
package com.intellij.util.messages;

import com.intellij.ide.plugins.PluginRegistry;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

/** Delivers what is published to the listeners that plugin.xml declares and to those subscribed. */
public class MessageBus {
  private final ComponentManager myOwner;
  final List<MessageBusConnection> myConnections = new CopyOnWriteArrayList<>();
  private final Map<Class<?>, List<Object>> myDeclaredListeners = new ConcurrentHashMap<>();

  public MessageBus(ComponentManager owner) {
    myOwner = owner;
  }

  public MessageBusConnection connect() {
    MessageBusConnection connection = new MessageBusConnection(this);
    myConnections.add(connection);
    return connection;
  }

  public MessageBusConnection connect(Disposable parentDisposable) {
    MessageBusConnection connection = connect();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  public MessageBusConnection connect(CoroutineScope scope) {
    MessageBusConnection connection = connect();
    JobKt.getJob(scope.getCoroutineContext()).invokeOnCompletion(cause -> {
      connection.disconnect();
      return Unit.INSTANCE;
    });
    return connection;
  }

  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(topic, args);
      List<Object> listeners = new ArrayList<>(myDeclaredListeners.computeIfAbsent(listenerClass, c -> PluginRegistry.listeners(c, myOwner)));
      for (MessageBusConnection connection : myConnections) {
        listeners.addAll(connection.myHandlers.getOrDefault(topic, List.of()));
      }
      for (Object listener : listeners) {
        try {
          method.invoke(listener, args);
        }
        catch (InvocationTargetException e) {
          // A listener's exception stops delivery to the later listeners; the platform bus
          // continues to the rest and throws afterwards.
          throw e.getCause();
        }
      }
      return null;
    }));
  }
}
