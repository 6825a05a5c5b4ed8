package com.torsara.player.util.json;

import com.torsara.common.logging.ILog;
import com.fasterxml.jackson.databind.JsonDeserializer;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code JsonDateFromStringDeserializer}.
 *
 */
public final class JsonDateFromStringDeserializer$$InjectAdapter extends Binding<JsonDateFromStringDeserializer> implements Provider<JsonDateFromStringDeserializer>, MembersInjector<JsonDateFromStringDeserializer> {
  private Binding<ILog> _log;
  private Binding<JsonDeserializer> supertype;

  /**
   * Creates a new binding to {@code JsonDateFromStringDeserializer}.
   */
  public JsonDateFromStringDeserializer$$InjectAdapter() {
    // false means this is not a singleton: each get builds a new deserializer and injects its log
    // separately.
    super("com.torsara.player.util.json.JsonDateFromStringDeserializer", "members/com.torsara.player.util.json.JsonDateFromStringDeserializer", false, JsonDateFromStringDeserializer.class);
  }

  /**
   * Links the bindings to their dependencies.
   */
  @Override public void attach(Linker linker) {
    _log = (Binding<ILog>) linker.requestBinding("com.torsara.common.logging.ILog", JsonDateFromStringDeserializer.class, getClass().getClassLoader());
    // Requests the members binding of the Jackson supertype so that any inherited @Inject fields
    // are filled too. The last two flags allow the supertype to have no injectable members.
    supertype = (Binding<JsonDeserializer>) linker.requestBinding("members/com.fasterxml.jackson.databind.JsonDeserializer", JsonDateFromStringDeserializer.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies of this binding.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only fields are injected, so the dependencies go into the members set and the get set stays
    // empty.
    injectMembersBindings.add(_log);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code JsonDateFromStringDeserializer}.
   */
  @Override public JsonDateFromStringDeserializer get() {
    // The no-argument constructor leaves _log null until injectMembers runs.
    JsonDateFromStringDeserializer result = new JsonDateFromStringDeserializer();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated members in {@code JsonDateFromStringDeserializer}.
   */
  @Override public void injectMembers(JsonDateFromStringDeserializer object) {
    // The own field is set first, then the supertype's members.
    object._log = _log.get();
    supertype.injectMembers(object);
  }

}
