package com.torsara.player.util.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.databind.JsonSerializer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code JsonDateTimeToStringSerializer}.
 *
 */
public final class JsonDateTimeToStringSerializer$$InjectAdapter extends Binding<JsonDateTimeToStringSerializer> implements Provider<JsonDateTimeToStringSerializer>, MembersInjector<JsonDateTimeToStringSerializer> {
  private Binding<ILog> _log;
  private Binding<JsonSerializer> supertype;

  /**
   * Creates a new binding to {@code JsonDateTimeToStringSerializer}.
   */
  public JsonDateTimeToStringSerializer$$InjectAdapter() {
    // false means this is not a singleton: each get creates a new serializer and injects its log
    // separately.
    super("com.torsara.player.util.json.JsonDateTimeToStringSerializer", "members/com.torsara.player.util.json.JsonDateTimeToStringSerializer", false, JsonDateTimeToStringSerializer.class);
  }

  /**
   * Links the bindings to their dependencies.
   */
  @Override public void attach(Linker linker) {
    _log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", JsonDateTimeToStringSerializer.class, getClass().getClassLoader());
    // Requests the members binding of the Jackson supertype so inherited @Inject fields get
    // filled. The last two flags accept a supertype with no injectable members.
    supertype = (Binding<JsonSerializer>) linker.requestBinding("members/com.fasterxml.jackson.databind.JsonSerializer", JsonDateTimeToStringSerializer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members are injected here, so nothing goes into the get set.
    injectMembersBindings.add(_log);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code JsonDateTimeToStringSerializer}.
   */
  @Override public JsonDateTimeToStringSerializer get() {
    // The no-argument constructor leaves _log null until injectMembers assigns it.
    JsonDateTimeToStringSerializer result = new JsonDateTimeToStringSerializer();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated members in {@code JsonDateTimeToStringSerializer}.
   */
  @Override public void injectMembers(JsonDateTimeToStringSerializer object) {
    // The own field is set first, then the supertype's members.
    object._log = _log.get();
    supertype.injectMembers(object);
  }

}
