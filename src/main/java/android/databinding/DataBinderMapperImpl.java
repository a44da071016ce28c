package android.databinding;

/**
 * The mapper DataBindingUtil creates: it merges the app's own mapper with those of its libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.co.milarix.backup.DataBinderMapperImpl());
  }
}
