package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates. It merges the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new kr.calbeza.aiplayer.movie.DataBinderMapperImpl());
  }
}
