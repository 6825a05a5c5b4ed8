package com.torsara.player.util.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.databind.JsonSerializer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code JsonDateToStringSerializer}.
 *
 */
public final class JsonDateToStringSerializer$$InjectAdapter extends Binding<JsonDateToStringSerializer> implements Provider<JsonDateToStringSerializer>, MembersInjector<JsonDateToStringSerializer> {
  private Binding<ILog> _log;
  private Binding<JsonSerializer> supertype;

  /**
   * Creates a new binding to {@code JsonDateToStringSerializer}.
   */
  public JsonDateToStringSerializer$$InjectAdapter() {
    // false means this is not a singleton: every get yields a new serializer with its own injected
    // log.
    super("com.torsara.player.util.json.JsonDateToStringSerializer", "members/com.torsara.player.util.json.JsonDateToStringSerializer", false, JsonDateToStringSerializer.class);
  }

  /**
   * Links the bindings to their dependencies.
   */
  @Override public void attach(Linker linker) {
    _log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", JsonDateToStringSerializer.class, getClass().getClassLoader());
    // Requests the members binding of the Jackson supertype to fill any inherited @Inject fields.
    // The final flags allow a supertype with nothing to inject.
    supertype = (Binding<JsonSerializer>) linker.requestBinding("members/com.fasterxml.jackson.databind.JsonSerializer", JsonDateToStringSerializer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The dependencies are members-only because construction needs no arguments.
    injectMembersBindings.add(_log);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code JsonDateToStringSerializer}.
   */
  @Override public JsonDateToStringSerializer get() {
    // _log remains null after construction until injectMembers runs.
    JsonDateToStringSerializer result = new JsonDateToStringSerializer();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated members in {@code JsonDateToStringSerializer}.
   */
  @Override public void injectMembers(JsonDateToStringSerializer object) {
    // The subclass field is injected before the supertype's members.
    object._log = _log.get();
    supertype.injectMembers(object);
  }

}
