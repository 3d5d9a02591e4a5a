package rank;

public class RankCalculator {
}
