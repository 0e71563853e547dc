// Stand-in for the host IDE (see README).
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the platform, where MessageBusConnection is an interface, this stub is a concrete class.
 */
public class MessageBusConnection implements Disposable {
  private final MessageBus myBus;
  final Map<Topic<?>, List<Object>> myHandlers = new ConcurrentHashMap<>();

  MessageBusConnection(MessageBus bus) {
    myBus = bus;
  }

  public <L> void subscribe(Topic<L> topic, L handler) {
    myHandlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
  }

  public void disconnect() {
    myBus.myConnections.remove(this);
  }

  @Override
  public void dispose() {
    disconnect();
  }
}
