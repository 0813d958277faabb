/*
 * Each interface method casts the two fields differently: call() sends event, as a HandlerRequest,
 * to target's Component handler, while onEvent hands target, as a Method, to
 * EventBus.invokeSubscriber with event and the result. An instance therefore fits only one of the
 * two paths, and the other fails its casts.
 */
package unnamed;

import java.lang.reflect.Method;

import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.thread.EventCallback;

public final class EventMethodInvoker implements InvocationHelper.Invocable, EventCallback {
  
  public final Object target;
  public final Object event;
  
  public EventMethodInvoker(Object target, Object event) {
    this.target = target;
    this.event = event;
  }
  
  @Override
  public final Object call() {
    Component component = (Component) target;
    HandlerRequest request = (HandlerRequest) event;
    return component.handler.dispatch(request);
  }
  
  @Override
  public final void onEvent(Object result) {
    Method method = (Method) target;
    EventBus.invokeSubscriber(method, event, result);
  }
}
