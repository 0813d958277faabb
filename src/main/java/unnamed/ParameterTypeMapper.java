/*
 * One-argument function that takes a function descriptor and returns the type of that function's
 * value parameter at the same index as the captured parameter.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ParameterTypeMapper extends Lambda implements TypeFunction {
    public final ValueParameterDescriptor parameter;

    @Override
    public final Object invoke(Object obj) {
        CallableDescriptor it = (FunctionDescriptor) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        // An index past the end of the descriptor's parameter list throws from get. A null
        // parameter or a null type fails the null checks that follow.
        Object valueParameter = it.getValueParameters().get(this.parameter.getIndex());

        Intrinsics.checkNotNullExpressionValue(valueParameter, "it.valueParameters[p.index]");

        KotlinType type = ((ValueParameterDescriptor) valueParameter).getType();

        Intrinsics.checkNotNullExpressionValue(type, "it.valueParameters[p.index].type");

        return type;

    }

    public ParameterTypeMapper(ValueParameterDescriptor valueParameterDescriptor) {
        super(1);

        this.parameter = valueParameterDescriptor;
    }
}
